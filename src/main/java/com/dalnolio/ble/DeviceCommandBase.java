package com.dalnolio.ble;

/**
 * Base of the command packet builders: the pen's GATT UUIDs.
 */
public class DeviceCommandBase extends GattUuids {
}
