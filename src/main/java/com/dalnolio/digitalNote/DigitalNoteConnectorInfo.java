package com.dalnolio.digitalNote;

import com.dalnolio.ble.DeviceCommands;

/**
 * Base of the controller and the scanner: the pen's command packets and GATT UUIDs.
 */
public class DigitalNoteConnectorInfo extends DeviceCommands {
}
