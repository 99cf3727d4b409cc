package com.dalnolio.compress;

import com.dalnolio.ble.GattUuids;

/**
 * Base of DigitalNoteBLEPacket: the pen's GATT UUIDs, held by com.dalnolio.ble.GattUuids.
 */
public class DigitalNoteInfo extends GattUuids {
}
