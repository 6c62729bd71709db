package io.belvetia.util.bluetooth;

import java.util.UUID;

/**
 * The controller's GATT service for Wi-Fi credentials, and its characteristic that takes one
 * 64-byte credential write.
 */
public class CredentialsGatt {

    public static final UUID UUID_CREDENTIALS_SERVICE = UUID.fromString("5b1e0001-7c3a-4d2e-9f61-3a8b6c0d2e41");
    public static final UUID UUID_CREDENTIALS_DATA = UUID.fromString("5b1e0002-7c3a-4d2e-9f61-3a8b6c0d2e41");
}
