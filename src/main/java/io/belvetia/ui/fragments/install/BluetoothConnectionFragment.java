/*
 * Lets the user pick a nearby Bluetooth LE device and write credential strings to it over GATT. On
 * each resume, initScanning checks the hardware, the adapter state and the location permissions,
 * then either starts a timed LE scan that fills the device list or asks for permissions. Tapping a
 * device binds BluetoothDeviceService and registers a broadcast receiver. The service connection
 * and the receiver then drive the connect, the service discovery and the credential writes. The
 * flags isScanning, mConnected and mServiceBound, together with selectedDevice and mGattServices,
 * are shared between these callbacks and the lifecycle methods, which stop scanning and disconnect
 * on pause and unbind on destroy.
 */
package io.belvetia.ui.fragments.install;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import io.belvetia.R;
import io.belvetia.adapters.DeviceListAdapter;
import io.belvetia.util.bluetooth.CredentialsGatt;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class BluetoothConnectionFragment extends Fragment {

  private static final int REQUEST_ENABLE_BT = 1;
  /**
   * Used for both location permission requests and matched in onRequestPermissionsResult.
   */
  private static final int LOCATION_PERMISSION_REQUEST_CODE = 102;
  private static final long SCAN_PERIOD = 10000; // 10 Seconds
  @BindView(R.id.title)
  TextView titleLabel;
  @BindView(R.id.found_devices)
  ListView foundDevices;
  @BindView(R.id.try_again_button)
  Button tryAgainButton;
  /**
   * Copied from the fragment arguments in onCreate.
   */
  private String ssid;
  private String password;
  private boolean wps = false;
  /**
   * True between beginScanning and stopScanning, which lets beginScanning end a running scan
   * before it starts another.
   */
  private boolean isScanning = false;

  // Bluetooth Stuff
  private BluetoothAdapter mBluetoothAdapter;
  private Handler mHandler;
  private DeviceListAdapter mDeviceListAdapter;
  /**
   * Each initListFooter call inflates a new footer, and stopScanning removes whichever footer is
   * current.
   */
  private View foundDevicesFooterView;
  private ArrayList<BluetoothDevice> mDevicesArr;
  /**
   * Set by onDeviceSelected and read by the service connection, so the device can be connected
   * once the service binds. It is cleared on pause and on disconnect, and setWifiCredentials does
   * nothing while it is null.
   */
  private BluetoothDevice selectedDevice;
  /**
   * Set when the service binds and cleared when it disconnects, so it is still null right after
   * the first tap.
   */
  private BluetoothDeviceService mBluetoothService;

  // Services
  private List<BluetoothGattService> mGattServices;

  // Characteristics
  private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics =
      new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

  /**
   * Set and cleared only by the GATT broadcast receiver. It decides whether a list tap connects to
   * the device or writes credentials.
   */
  private boolean mConnected = false;
  /**
   * Lets binding and receiver registration happen once, and has onDestroy undo both together.
   */
  private boolean mServiceBound = false;

  /**
   * Packs the values into the arguments Bundle so they survive recreation. onCreate reads them
   * back, so the fragment should be built through this method.
   */
  public static BluetoothConnectionFragment newInstance(String ssid, String password, boolean wps) {
    BluetoothConnectionFragment bluetoothConnectionFragment = new BluetoothConnectionFragment();
    Bundle args = new Bundle();
    args.putString("ssid", ssid);
    args.putString("password", password);
    args.putBoolean("wps", wps);
    bluetoothConnectionFragment.setArguments(args);
    return bluetoothConnectionFragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() is dereferenced directly, so a fragment created without arguments throws
    // here.
    this.ssid = getArguments().getString("ssid");
    this.password = getArguments().getString("password");
    this.wps = getArguments().getBoolean("wps");
    Log.i("BluetoothConnection", "SSID = " + ssid);
    mHandler = new Handler();
    mDevicesArr = new ArrayList<>();
    // The adapter wraps mDevicesArr, and onCreateView attaches it to the list.
    mDeviceListAdapter = new DeviceListAdapter(getActivity(), mDevicesArr);
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_setup_bluetooth, container, false);
    ButterKnife.bind(this, view);
    // Stays hidden until a location permission request is denied.
    tryAgainButton.setVisibility(View.GONE);
    foundDevices.setAdapter(mDeviceListAdapter);
    titleLabel.setText(getString(R.string.fragment_bluetooth_connection_select_controller));
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so returning to the fragment rescans after onPause has stopped the
    // scan.
    initScanning();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case LOCATION_PERMISSION_REQUEST_CODE:
        if (isPermissionGranted(
            permissions, grantResults, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
          initBluetooth();
        } else {
          Log.e("BluetoothConnection", "Need perm");
          tryAgainButton.setVisibility(View.VISIBLE);
        }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Drops the pending scan timeout so it cannot fire after the pause.
    mHandler.removeCallbacksAndMessages(null);
    stopScanning();
    mDeviceListAdapter.clear();
    selectedDevice = null;
    if (mConnected) {
      mBluetoothService.disconnect();
    }
  }

  @Override
  public void onDestroy() {
    // Unbinding and unregistering share this flag because onDeviceSelected does both under it.
    // Unregistering a receiver that was never registered would throw.
    if (mServiceBound) {
      getActivity().unbindService(mServiceConnection);
      getActivity().unregisterReceiver(mGattUpdateReceiver);
      mServiceBound = false;
    }
    super.onDestroy();
  }

  @OnClick(R.id.try_again_button)
  public void tryAgainButtonClicked(View view) {
    initScanning();
  }

  /**
   * Finds the permission in the parallel arrays and returns the result of its first occurrence. A
   * missing permission or empty arrays give false. For example, permissions {FINE, COARSE} with
   * results {GRANTED, DENIED} give true when asked for FINE.
   */
  private static boolean isPermissionGranted(
      String[] permissions, int[] grantResults, String permission) {
    for (int i = 0; i < permissions.length; i++) {
      if (permission.equals(permissions[i])) {
        return grantResults[i] == PackageManager.PERMISSION_GRANTED;
      }
    }
    return false;
  }

  /**
   * Runs its checks in order (the LE feature, the adapter, the enabled state, then both location
   * permissions), and the first check that fails decides the status. It also stores
   * mBluetoothAdapter, which the scan methods use.
   */
  public BluetoothStatus initBluetooth() {
    if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      return BluetoothStatus.BLUETOOTH_NOT_INSTALLED;
    }

    BluetoothManager bluetoothManager =
        (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
    mBluetoothAdapter = bluetoothManager.getAdapter();

    if (mBluetoothAdapter == null) {
      Log.e("BluetoothConnection", "Bluetooth not supported");
      return BluetoothStatus.BLUETOOTH_NOT_SUPPORTED;
    }

    if (!mBluetoothAdapter.isEnabled()) {
      Log.e("BluetoothConnection", "Bluetooth disabled");
      return BluetoothStatus.BLUETOOTH_DISABLED;
    }
    // Both fine and coarse location must be granted. If either is missing, the result is
    // NEED_PERMISSION.
    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
      return BluetoothStatus.BLUETOOTH_READY;
    } else {
      return BluetoothStatus.BLUETOOTH_NEED_PERMISSION;
    }
  }

  public void initScanning() {
    // NOT_INSTALLED, NOT_SUPPORTED and DISABLED fall through with no action and no change to the
    // UI.
    switch (initBluetooth()) {
      case BLUETOOTH_READY:
        beginScanning();
        break;
      case BLUETOOTH_NEED_PERMISSION:
        askForLocationPermissions();
        break;
    }
  }

  private void askForLocationPermissions() {
    // When a rationale is due, the request waits for the dialog's OK button. Cancel makes no
    // request and starts no scan.
    if (ActivityCompat.shouldShowRequestPermissionRationale(
        getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
      new AlertDialog.Builder(getActivity())
          .setTitle(getString(R.string.fragment_bluetooth_connection_select_title))
          .setMessage(getString(R.string.fragment_bluetooth_connection_select_message))
          .setPositiveButton(
              "OK",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  ActivityCompat.requestPermissions(
                      getActivity(),
                      new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                      },
                      LOCATION_PERMISSION_REQUEST_CODE);
                }
              })
          .setNegativeButton(
              getString(R.string.help_add_door_wireless_cancel_btn),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  // do Nothing
                }
              })
          .show();
    } else {
      // No explanation needed, we can request the permission.

      ActivityCompat.requestPermissions(
          getActivity(),
          new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
          },
          LOCATION_PERMISSION_REQUEST_CODE);
      // LOCATION_PERMISSION_REQUEST_CODE is an
      // app-defined int constant. The callback method gets the
      // result of the request.
    }
  }

  private void beginScanning() {
    // Stopping first removes the old footer, so only one loading footer is shown.
    if (isScanning) {
      stopScanning();
    }
    // Cancels any earlier timeout, so a rescan gets a full SCAN_PERIOD instead of being cut short
    // by the previous one.
    mHandler.removeCallbacksAndMessages(null);
    mDeviceListAdapter.clear();
    mHandler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            stopScanning();
          }
        },
        SCAN_PERIOD);
    isScanning = true;
    mBluetoothAdapter.startLeScan(mLeScanCallback);
    initListFooter();
  }

  private void stopScanning() {
    isScanning = false;
    // The adapter stays null until initBluetooth finds one, and onPause may run before that
    // happens.
    if (mBluetoothAdapter != null) {
      mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }
    foundDevices.removeFooterView(foundDevicesFooterView);
  }

  private void initListFooter() {
    LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with a null parent because the ListView lays out its own footers.
    foundDevicesFooterView = mInflater.inflate(R.layout.loading_list_item, null, false);
    foundDevices.addFooterView(foundDevicesFooterView);
    foundDevices.setFooterDividersEnabled(false);
  }

  private BluetoothAdapter.LeScanCallback mLeScanCallback =
      new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
          // Scan results are posted to the UI thread before the adapter is touched. Devices with
          // no name are skipped.
          getActivity()
              .runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      if (device.getName() != null) {
                        mDeviceListAdapter.addDevice(device);
                      }
                    }
                  });
        }
      };

  @OnItemClick(R.id.found_devices)
  void onDeviceSelected(int position) {
    Log.w("BluetoothConnection", "Device selected");
    if (!mConnected) {
      stopScanning();
      selectedDevice = mDeviceListAdapter.getDevice(position);
      Intent gattServiceIntent = new Intent(getActivity(), BluetoothDeviceService.class);
      if (!mServiceBound) {
        getActivity().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        mServiceBound = true;
      }
      // Binding is asynchronous, so on the first tap this is normally still null. In that case the
      // connection is made in onServiceConnected.
      if (mBluetoothService != null) {
        Log.d("BluetoothConnection", "Connecting to: " + selectedDevice.getAddress());
        final boolean result = mBluetoothService.connect(selectedDevice.getAddress());
        Log.d("BluetoothConnection", "Connect request result=" + result);
      } else {
        Log.e("BluetoothConnection", "Bluetooth service is null");
      }

    } else {
      setWifiCredentials();
    }
  }

  // Code to manage Service lifecycle.
  private final ServiceConnection mServiceConnection =
      new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
          mBluetoothService = ((BluetoothDeviceService.LocalBinder) service).getService();
          // A failed initialize is only logged, and the connect below still runs.
          if (!mBluetoothService.initialize()) {
            Log.e("BluetoothConnection", "Unable to initialize Bluetooth");
          }
          // Connects to the selected device once the service is bound.
          if (selectedDevice != null) {
            mBluetoothService.connect(selectedDevice.getAddress());
          }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
          // Later taps then log the null service instead of connecting.
          mBluetoothService = null;
        }
      };

  // Update UI /Handle events
  private final BroadcastReceiver mGattUpdateReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // The action strings checked here must match those in makeGattUpdateIntentFilter.
          final String action = intent.getAction();
          if ("com.garageio.android.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            Log.i("BluetoothConnection", "Connected to Bluetooth device!");
            mConnected = true;
          } else if ("com.garageio.android.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            Log.i("BluetoothConnection", "Disconnected from Bluetooth device");
            mConnected = false;
            // Clearing the device makes setWifiCredentials a no-op until another device is picked.
            selectedDevice = null;
          } else if ("com.garageio.android.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            Log.i("BluetoothConnection", "Services discovered Bluetooth device");
            mGattServices = mBluetoothService.getSupportedGattServices();
            // Returns without disconnecting, so the link stays open and no credentials are
            // written.
            if (mGattServices == null || mGattServices.size() == 0) {
              Log.w("BluetoothConnection", "No services were found");
              return;
            }

            // A device without the credentials service is disconnected and the scan restarts. Only
            // devices that expose that service go on to receive writes.
            if (isConnectedToBlackbox()) {
              setWifiCredentials();
            } else {
              mBluetoothService.disconnect();
              getActivity()
                  .runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          // beginScanning updates the list and its footer, so it runs on the UI
                          // thread.
                          beginScanning();
                        }
                      });
            }

          } else if ("com.garageio.android.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            Log.e(
                "BluetoothConnection",
                "DATA RECV = "
                    + intent.getStringExtra("com.garageio.android.bluetooth.le.EXTRA_DATA"));
          }
        }
      };

  /**
   * Returns true only while connected and when a discovered service carries the credentials
   * service UUID. The receiver calls it only after mGattServices is known to be non-empty.
   */
  private boolean isConnectedToBlackbox() {
    if (!mConnected) {
      return false;
    }
    ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicGroups = new ArrayList<>();
    ArrayList<BluetoothGattCharacteristic> charas =
        new ArrayList<BluetoothGattCharacteristic>();

    for (BluetoothGattService gattService : mGattServices) {
      if (gattService.getUuid().equals(CredentialsGatt.UUID_CREDENTIALS_SERVICE)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Index of the next entry in words. It is kept across calls and never reset, so each write uses
   * the following entry.
   */
  int count = 0;

  /**
   * Sent one entry per write in array order, each packed by getCredentialBytes.
   */
  String[] words =
      new String[] {
        "asdfasdf|TEST",
        "322222222|OKASDFASDF",
        "hh|33J",
        "",
        "",
        "asdf|1234",
        "",
      };

  /**
   * Does nothing without discovered services or a selected device. Every credentials data
   * characteristic found gets one write. Each write takes the next entry of words and advances
   * count; once words is used up, no more writes are made.
   */
  private void setWifiCredentials() {
    if (mGattServices == null) {
      return;
    }
    if (selectedDevice == null) {
      return;
    }
    ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicGroups = new ArrayList<>();
    ArrayList<BluetoothGattCharacteristic> charas =
        new ArrayList<BluetoothGattCharacteristic>();

    for (BluetoothGattService gattService : mGattServices) {
      if (gattService.getUuid().equals(CredentialsGatt.UUID_CREDENTIALS_SERVICE)) {

        List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

        // Loops through available Characteristics.
        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
          if (gattCharacteristic.getUuid().equals(CredentialsGatt.UUID_CREDENTIALS_DATA)) {
            if (count >= words.length) {
              return;
            }
            // The break below ends the characteristic loop, so each matching service gets at most
            // one write. The return above ends the whole method once words is used up.
            mBluetoothService.writeByteCharacteristic(
                gattCharacteristic, getCredentialBytes(words[count++]));
            break;
          }
        }
      }
    }
  }

  /**
   * Builds a fixed 64-byte buffer: the UTF-8 bytes are copied from the start and the rest are
   * zero. A 10-byte string fills indexes 0–9 and leaves 10–63 at zero. A string longer than 64
   * bytes is cut to its first 64, which can split a multibyte character.
   */
  private byte[] getCredentialBytes(String credentialString) {
    byte[] temp = new byte[64];
    byte[] bytes = credentialString.getBytes(Charset.forName("UTF-8"));
    for (int i = 0; i < 64; i++) {
      if (i < bytes.length) {
        temp[i] = bytes[i];
      } else {
        temp[i] = 0;
      }
    }
    return temp;
  }

  /**
   * Lists exactly the four actions the receiver tests for. onDeviceSelected registers the receiver
   * with this filter.
   */
  private static IntentFilter makeGattUpdateIntentFilter() {
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.garageio.android.bluetooth.le.ACTION_GATT_CONNECTED");
    intentFilter.addAction("com.garageio.android.bluetooth.le.ACTION_GATT_DISCONNECTED");
    intentFilter.addAction("com.garageio.android.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
    intentFilter.addAction("com.garageio.android.bluetooth.le.ACTION_DATA_AVAILABLE");
    return intentFilter;
  }

  /**
   * Result of initBluetooth; initScanning acts only on READY and NEED_PERMISSION.
   */
  private enum BluetoothStatus {
    BLUETOOTH_READY,
    BLUETOOTH_NOT_INSTALLED,
    BLUETOOTH_NOT_SUPPORTED,
    BLUETOOTH_NEED_PERMISSION,
    BLUETOOTH_DISABLED
  }
}
