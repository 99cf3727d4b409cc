package com.dalnolio.ble;

import java.util.UUID;

/**
 * The pen's GATT services, characteristics and descriptors. The descriptors are the standard
 * client characteristic configuration descriptor (0x2902); the service and characteristic values
 * are those of the stand-in pen (see README), the real pen's are not in the code.
 */
public class GattUuids {

    /**
     * The id fills four hex digits after the fixed prefix, so 0x0101 gives a5e10101-7c2f-...; an
     * id above 0xFFFF would print five digits and widen the first group.
     */
    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("a5e1%04x-7c2f-4b8e-9d3a-5f0e2c1b6d40", shortId));
    }

    public static final UUID SERVICE_COMMAND = uuid(0x0100);
    public static final UUID CHARACTERISTIC_COMMAND_WRITE = uuid(0x0101);
    public static final UUID CHARACTERISTIC_COMMAND_NOTIFY = uuid(0x0102);
    public static final UUID SERVICE_REAL_TIME = uuid(0x0200);
    public static final UUID CHARACTERISTIC_REAL_TIME = uuid(0x0201);
    public static final UUID SERVICE_UPLOAD = uuid(0x0300);
    public static final UUID CHARACTERISTIC_UPLOAD_WRITE = uuid(0x0301);
    public static final UUID CHARACTERISTIC_UPLOAD_NOTIFY = uuid(0x0302);
    public static final UUID SERVICE_UPLOAD_FILE = uuid(0x0400);
    public static final UUID CHARACTERISTIC_UPLOAD_FILE_NOTIFY = uuid(0x0401);

    private static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * All three descriptor constants are the same UUID, so which descriptor is meant depends only
     * on the characteristic it is looked up on.
     */
    public static final UUID DESCRIPTOR_COMMAND_NOTIFY = CLIENT_CHARACTERISTIC_CONFIGURATION;
    public static final UUID DESCRIPTOR_REAL_TIME = CLIENT_CHARACTERISTIC_CONFIGURATION;
    public static final UUID DESCRIPTOR_UPLOAD = CLIENT_CHARACTERISTIC_CONFIGURATION;
}
