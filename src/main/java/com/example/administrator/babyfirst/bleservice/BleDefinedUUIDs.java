/*
 * Holds the UUIDs that the Bluetooth code matches against the device's GATT characteristics and
 * descriptors.
 */
package com.example.administrator.babyfirst.bleservice;

import java.util.UUID;

public class BleDefinedUUIDs {

    /**
     * The characteristic UUIDs are identical except in their first group, so a typo there silently
     * addresses a different characteristic.
     */
    public static class Characteristic {
        public static final UUID CALL_POLICE = UUID.fromString("6b1e0101-4c2a-4f6e-9d8b-0a5f3c7e2d10");
        public static final UUID Device_Name = UUID.fromString("6b1e0102-4c2a-4f6e-9d8b-0a5f3c7e2d10");
        public static final UUID SEND_COMMEND = UUID.fromString("6b1e0201-4c2a-4f6e-9d8b-0a5f3c7e2d10");
        public static final UUID SEAT_TEMP = UUID.fromString("6b1e0301-4c2a-4f6e-9d8b-0a5f3c7e2d10");
        public static final UUID SEAT_ELECTRIC = UUID.fromString("6b1e0302-4c2a-4f6e-9d8b-0a5f3c7e2d10");
        public static final UUID CAR_TEMP = UUID.fromString("6b1e0303-4c2a-4f6e-9d8b-0a5f3c7e2d10");
        public static final UUID CAR_HUMIDITY = UUID.fromString("6b1e0304-4c2a-4f6e-9d8b-0a5f3c7e2d10");
    }

    /**
     * BleWrapper looks up CHAR_CLIENT_CONFIG on a characteristic to switch on its notifications.
     */
    public static class Descriptor {
        // the standard Client Characteristic Configuration descriptor
        public static final UUID CHAR_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }
}
