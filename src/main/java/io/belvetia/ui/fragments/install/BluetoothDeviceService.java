/*
 * Keeps one GATT client connection to a Bluetooth LE device for a bound caller and reports its
 * events as broadcast intents. A caller binds, gets the service through LocalBinder, calls
 * initialize to fetch the adapter, then calls connect with a device address. gattCallback turns
 * connection changes, service discovery and characteristic reads or notifications into broadcasts,
 * with characteristic bytes put in EXTRA_DATA. The adapter, the last address and the BluetoothGatt
 * are state shared by these methods. Unbinding closes the GATT, so a later connect builds a new
 * one.
 */
package io.belvetia.ui.fragments.install;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * Bound service that holds the GATT connection to one Bluetooth LE device. Connection changes,
 * discovered services and read data are broadcast with the actions below.
 */
public class BluetoothDeviceService extends Service {
    private static final String TAG = "BluetoothDeviceService";

    /**
     * These constants are private, so a receiver must repeat the same literal strings in its
     * filter to get the broadcasts.
     */
    private static final String ACTION_GATT_CONNECTED = "com.garageio.android.bluetooth.le.ACTION_GATT_CONNECTED";
    private static final String ACTION_GATT_DISCONNECTED = "com.garageio.android.bluetooth.le.ACTION_GATT_DISCONNECTED";
    private static final String ACTION_GATT_SERVICES_DISCOVERED = "com.garageio.android.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    private static final String ACTION_DATA_AVAILABLE = "com.garageio.android.bluetooth.le.ACTION_DATA_AVAILABLE";
    /**
     * Present only when the characteristic value had at least one byte; see the two-argument
     * broadcastUpdate.
     */
    private static final String EXTRA_DATA = "com.garageio.android.bluetooth.le.EXTRA_DATA";

    /**
     * The same binder is returned on every bind, and getService hands back the service object
     * itself, so callers in the same process work on the fields the callback also uses.
     */
    private final IBinder binder = new LocalBinder();

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Address given to the last connect that created a GATT; connect compares against it to decide
     * whether to reuse bluetoothGatt.
     */
    private String bluetoothDeviceAddress;
    /**
     * Null until connect creates a GATT and again after close; disconnect, writeByteCharacteristic
     * and getSupportedGattServices check it before use.
     */
    private BluetoothGatt bluetoothGatt;

    public class LocalBinder extends Binder {
        public BluetoothDeviceService getService() {
            return BluetoothDeviceService.this;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only connected and disconnected states lead to a broadcast; status is not read here,
            // so a failed attempt that ends in STATE_DISCONNECTED reaches listeners only as
            // ACTION_GATT_DISCONNECTED.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server.");
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Services are discovered right after connecting; the result is broadcast too.
                bluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server.");
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // When discovery fails it is only logged and nothing is broadcast, so listeners
            // waiting for ACTION_GATT_SERVICES_DISCOVERED get no signal.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Reads with any status other than GATT_SUCCESS are dropped without a broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status and use the same action as reads, so a listener cannot
            // tell a read result from a notification.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The connection is released when the screen unbinds.
        close();
        // close runs before the superclass call, which returns false by default, so onRebind is
        // not requested and the next bind starts without a GATT.
        return super.onUnbind(intent);
    }

    /**
     * Gets the Bluetooth adapter. False when the device has no Bluetooth.
     */
    public boolean initialize() {
        // The manager is fetched once and kept; the adapter is read again on every call.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Connects to the device with this address; the result comes as a broadcast. Reconnecting to
     * the last device reuses its GATT connection.
     */
    public boolean connect(final String address) {
        // Without a successful initialize, connect returns false instead of failing later on a
        // null adapter.
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Same address with a live GATT reconnects that object instead of opening a second one,
        // and returns what BluetoothGatt.connect reports. Example: connect("A"), disconnect(),
        // connect("A") reuses the GATT; after close, connect("A") creates a new one.
        if (address.equals(bluetoothDeviceAddress) && bluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing bluetoothGatt for connection.");
            return bluetoothGatt.connect();
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found. Unable to connect.");
            return false;
        }
        // autoConnect false asks for a direct attempt; returning true below only means the attempt
        // started, and the outcome arrives through gattCallback.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        // The address is stored only after a GATT was created, so an early return leaves the
        // previous address in place.
        bluetoothDeviceAddress = address;
        return true;
    }

    /**
     * Drops the connection; the disconnect is broadcast when it has happened.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The GATT object is kept, so a later connect to the same address can reuse it; only close
        // releases it.
        bluetoothGatt.disconnect();
    }

    /**
     * Setting bluetoothGatt to null makes the reuse check in connect fail, so the next connect
     * creates a fresh GATT even for the same address.
     */
    private void close() {
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Services of the connected device, known once ACTION_GATT_SERVICES_DISCOVERED was broadcast.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null rather than an empty list when there is no GATT, so callers must check
        // before iterating.
        if (bluetoothGatt == null) {
            return null;
        }
        return bluetoothGatt.getServices();
    }

    public void writeByteCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The value is stored on the characteristic object and then sent; gattCallback has no
        // write handler, so no broadcast follows a write.
        characteristic.setValue(value);
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        final byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {
            // The bytes become a String with the platform default charset, so bytes 0x4F 0x4B
            // arrive as "OK"; a null or empty value sends the intent without the extra.
            intent.putExtra(EXTRA_DATA, new String(data));
        }
        sendBroadcast(intent);
    }
}
