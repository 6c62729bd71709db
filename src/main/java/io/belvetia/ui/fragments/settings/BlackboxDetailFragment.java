/*
 * Shows the details of one controller passed in the "device" argument and offers a menu of
 * settings actions for it. onCreate reads the device, and onCreateView binds the views and fills
 * in the name, the code and a hardware version label. onViewCreated then sends two asynchronous
 * requests: one loads the device settings behind the menu adapter, the other fetches status for
 * the Wi-Fi name, the signal icon and a firmware suffix. Menu clicks open different screens
 * depending on whether the code marks a V3 device, and a long press on the code copies it to the
 * clipboard.
 */
package io.belvetia.ui.fragments.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.drarevel.blinkup.BlinkupController;

import io.belvetia.R;
import io.belvetia.adapters.DeviceSettingsListAdapter;
import io.belvetia.models.Device;
import io.belvetia.models.DeviceSettings;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.DeviceSettingsResponse;
import io.belvetia.service.response.DeviceStatusResponse;
import io.belvetia.ui.MainActivity;
import io.belvetia.ui.UpdateWifiActivity;
import io.belvetia.ui.fragments.settings.blackbox.DoorOpenDelayFragment;
import io.belvetia.ui.fragments.settings.blackbox.UpdateDoorFragment;
import io.belvetia.util.DeviceUtil;
import io.belvetia.util.StringUtil;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class BlackboxDetailFragment extends Fragment {

    @BindView(R.id.blackboxes_menu)
    ListView blackboxMenu;

    @BindView(R.id.title)
    TextView blackboxName;

    @BindView(R.id.blackbox_code)
    TextView blackboxCode;

    @BindView(R.id.blackbox_version)
    TextView blackboxVersion;

    @BindView(R.id.blackbox_wifi_name)
    TextView blackboxWifiName;

    @BindView(R.id.blackbox_wifi_icon)
    ImageView blackboxWifiIcon;
    /**
     * Read from the arguments in onCreate. Every later step uses its id or its code, so the
     * fragment needs a "device" parcelable in its arguments.
     */
    Device blackbox;
    /**
     * Null until the settings request succeeds. It then serves both as the adapter's data and as
     * the value handed to DoorOpenDelayFragment.
     */
    DeviceSettings settings;

    /**
     * Label set in initUi from the code. The status callback shows it, with the firmware appended
     * when known.
     */
    String version;

    DeviceSettingsListAdapter adapter;
    DeviceStatusResponse blackBoxStatus;

    public BlackboxDetailFragment() {
    }

    public static BlackboxDetailFragment newInstance() {
        return new BlackboxDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // newInstance sets no arguments, so callers must also call setArguments with the device;
        // if they don't, getArguments() is null and this line throws.
        blackbox = getArguments().getParcelable("device");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_blackbox_detail, container, false);
        ButterKnife.bind(this, view);

        // initUi runs after binding because it writes to the bound views. It must also run before
        // onViewCreated, so that version is set when the status callback reads it.
        initUi();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both calls are built from the same device id and enqueued independently. Their callbacks
        // can arrive in either order, and each updates different views.
        Call<DeviceSettingsResponse> call = GarageioAPI.refreshDeviceSettings(blackbox.getId());
        final Call<DeviceStatusResponse> deviceStatus = GarageioAPI.getDeviceStatus(blackbox.getId());

        blackboxCode.setOnLongClickListener(this::onLongControllerCodeClicked);

        call.enqueue(new Callback<DeviceSettingsResponse>() {

            @Override
            public void onResponse(Response<DeviceSettingsResponse> response, Retrofit retrofit) {

                if (response.isSuccess()) {
                    Log.i("refreshDeviceSettings", "Success!");

                    // The adapter is built only here, so the menu has no rows and takes no item
                    // clicks until this request succeeds. As a result, settings is already set
                    // whenever the click handler uses it.
                    settings = response.body().getObject();

                    // Passing the V3 flag keeps the adapter's rows in line with the position
                    // switch in initUi, which tests the same code.
                    adapter = new DeviceSettingsListAdapter (getActivity(), settings, DeviceUtil.isDeviceV3(blackbox.getCode()));
                    blackboxMenu.setAdapter(adapter);
                    blackboxMenu.deferNotifyDataSetChanged();

                } else {
                    Log.e("refreshDeviceSettings", "ERROR: " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                Log.e("refreshDeviceSettings", "Err!");
            }
        });

        deviceStatus.enqueue(new Callback<DeviceStatusResponse>() {
            @Override
            public void onResponse(Response<DeviceStatusResponse> response, Retrofit retrofit) {

                // getContext() is null once the fragment is detached. Checking it keeps getString
                // and the view updates from running after the user has left the screen.
                if (response.isSuccess() && getContext() != null) {

                    Log.i("getDeviceStatus", "Success!");

                    DeviceStatusResponse status = response.body();
                    if (status.success) {
                        // The reading is text such as "-70 dBm": splitting on "dBm" and trimming
                        // leaves "-70", which wifiImage maps to ic_wifi_3.
                        String wifi = status.rssi().split("dBm")[0].trim();
                        blackboxWifiIcon.setImageResource(wifiImage(wifi));
                        blackboxWifiName.setText(getString(R.string.blackbox_detail_wifi_name, status.ssid()));
                        // A firmware value of "0" is left off the label. Otherwise, version "v3.0"
                        // with firmware "12" becomes "v3.0 (Firmware: 12)".
                        String finalVersion = !response.body().firmwareVersion().equals("0") ? version + " (Firmware: " + response.body().firmwareVersion() + ")" : version;
                        blackboxVersion.setText(finalVersion);
                    } else {
                        // When the status reports failure, the screen shows the no-signal text and
                        // the bare version label, and the icon comes from wifiImage given null
                        // instead of a reading.
                        blackboxWifiIcon.setImageResource(wifiImage(null));
                        blackboxWifiName.setText(getString(R.string.blackbox_detail_wifi_name_no_signal));
                        blackboxVersion.setText(version);
                    }
                } else {
                    Log.e("refreshDeviceSettings", "ERROR: " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                Log.e("getDeviceStatus", "Err!");
            }
        });
    }

    @OnClick(R.id.close_button)
    void onCloseButtonClicked(Button button) {
        // popBackStackImmediate runs the pop synchronously, so this fragment is already gone when
        // the method returns.
        getFragmentManager().popBackStackImmediate();
    }

    @OnLongClick(R.id.blackbox_code)
    boolean onLongControllerCodeClicked(View view) {
        Log.e("BlackboxDetails", "Copied");
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        String controllerCode = blackbox.getCode();
        ClipData clip = ClipData.newPlainText(getString(R.string.blackbox_detail_controller_code), controllerCode);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getContext(), getString(R.string.blackbox_detail_code_copied), Toast.LENGTH_SHORT).show();

        return true;
    }

    private void initUi()
    {
        blackboxName.setText(DeviceUtil.getBlackboxModel(blackbox.getDoors(), getContext()));
        blackboxCode.setText(String.format(getString(R.string.blackbox_detail_code) + " " + blackbox.getCode()));
        // The tests run in order: a code beginning with "3000" is labelled v2.0 before the V3 test
        // is tried, and a code matching neither is v1.0.
        if (blackbox.getCode().startsWith("3000")) {
            version = "v2.0";
        } else if (DeviceUtil.isDeviceV3(blackbox.getCode())) {
            version = "v3.0";
        } else {
            version = "v1.0";
        }
        blackboxMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Menu positions differ by model. V3 devices have Wi-Fi credentials (0) and door
                // open delay (1). Other devices have Wi-Fi (0), update door (1), clear (2) and
                // door open delay (3). A position outside the switch does nothing.
                if (DeviceUtil.isDeviceV3(blackbox.getCode())) {
                    switch (position) {
                        case 0: // Wifi settings
                            ((MainActivity) requireActivity()).updateV3WifiCredentials(blackbox.getId());
                            break;
                        case 1:
                            DoorOpenDelayFragment doorFragment = DoorOpenDelayFragment.newInstance(settings);

                            // addToBackStack(null) lets back return to this detail screen.
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, doorFragment)
                                    .addToBackStack(null)
                                    .commit();
                            break;
                    }
                } else {
                    switch (position) {
                        case 0: // Wifi settings
                            // For non-V3 devices, Wi-Fi is updated in a separate activity started
                            // with no extras.
                            Intent wifiIntent = new Intent(getActivity(), UpdateWifiActivity.class);
                            getActivity().startActivity(wifiIntent);
                            break;
                        case 1: // Update door
                            // UpdateDoorFragment receives the device under the same "device" key
                            // this fragment reads in onCreate.
                            Bundle args = new Bundle();
                            args.putParcelable("device", blackbox);
                            UpdateDoorFragment fragment = UpdateDoorFragment.newInstance();
                            fragment.setArguments(args);

                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, fragment)
                                    .addToBackStack(null)
                                    .commit();

                            break;
                        case 2: // Clear
                            BlinkupController.getInstance().clearDevice(getActivity());
                            break;
                        case 3: // Door open delay
                            DoorOpenDelayFragment doorFragment = DoorOpenDelayFragment.newInstance(settings);

                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, doorFragment)
                                    .addToBackStack(null)
                                    .commit();
                            break;
                    }

                }
            }
        });
    }

    /**
     * Maps a signal reading in dBm to one of five icons, and non-numeric input gives ic_wifi_0.
     * The bands are: above -67 is ic_wifi_4; -67 down to above -72 is ic_wifi_3; -72 to above -77
     * is ic_wifi_2; -77 to above -87 is ic_wifi_1; -87 or lower is ic_wifi_0. For example, -67
     * itself gives ic_wifi_3 and -87 gives ic_wifi_0.
     */
    private int wifiImage(String rssi) {

        // The numeric check comes first because Integer.parseInt throws NumberFormatException on
        // text that is not a number.
        if (!StringUtil.isNumeric(rssi)) {
            return R.drawable.ic_wifi_0;
        }
        int value = Integer.parseInt(rssi);
        if (value > -67) {
            return R.drawable.ic_wifi_4;  // Signal is Excellent
        } else if (value <= -67 && value > -72) {
            return R.drawable.ic_wifi_3; // Signal is Good
        } else if (value <= -72 && value > -77) {
            return R.drawable.ic_wifi_2; // Signal is Ok
        } else if (value <= -77 && value > -87) {
            return R.drawable.ic_wifi_1; // Signal is Weak
        } else {
            return R.drawable.ic_wifi_0; // Signal is Bad 0
        }
    }
}
