/*
 * Collects the Wi-Fi network a device should join and forwards it to BlinkUpPrepareFragment. The
 * continue button first shows a warning once. After that, showNetworks either starts a scan
 * (registering WifiScanReceiver and, from API 23, asking for location permission) or, once an SSID
 * is in the field, replaces this screen. Scan results are filtered to 2.4 GHz networks without SAE
 * and offered in UpdateWifiDialog, and its onWifiSelected callback fills the SSID field.
 * mPasswordStr follows whichever password field was last edited, and allowScanning records whether
 * the receiver is registered so that it is unregistered only once.
 */
package io.belvetia.ui.fragments.wifi;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import io.belvetia.KeyboardHelper;
import io.belvetia.R;
import io.belvetia.ui.custom.UpdateWifiDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows a list of available Wi-Fi networks for the user to choose from
 */
public class UpdateWifiFragment extends Fragment implements UpdateWifiDialog.WifiDialogListener {
    public static UpdateWifiFragment newInstance() {
        return new UpdateWifiFragment();
    }

    /**
     * The value 101 is matched by the literal case 101 in onRequestPermissionsResult, so the two
     * must change together.
     */
    private int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 101;
    /**
     * Only onManualButtonClicked flips this flag; onWifiSelected shows the same inputs without
     * setting it.
     */
    private boolean isManualMode = false; // check manual network enter
    /**
     * True only while wifiReciever is registered. It is set right after registerReceiver and
     * cleared before each unregisterReceiver, which throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    private boolean allowScanning = false;
    /**
     * 2412 MHz is channel 1 and 2484 MHz is channel 14, so a 5 GHz result such as 5180 fails the
     * range check in WifiScanReceiver.
     */
    private int MINFREQUENCYCHANELBAND2_4 = 2412; // Minimum frequency Wi-Fi network broadcast in band 2.4GHz
    private int MAXFREQUENCYCHANELBAND2_4 = 2484; // Maximum frequency Wi-Fi network broadcast in band 2.4GHz
    private String TAG = "UpdateWifiFragment";
    /**
     * Set once the warning has been shown, so later continue taps skip it; as a plain field it is
     * false again when the fragment is re-created.
     */
    private boolean alertDialogShown = false;
    @BindView(R.id.title)
    TextView titleLabel;

    @BindView(R.id.subtitle)
    TextView subtitleLabel;

    @BindView(R.id.instructions)
    TextView instructionLabel;

    @BindView(R.id.ssid)
    EditText ssidField;

    @BindView(R.id.password)
    EditText passwordField;

    @BindView(R.id.plain_text)
    EditText plainTextField;

    @BindView(R.id.continue_button)
    Button continueButton;

    @BindView(R.id.manual_button)
    Button manualButton;

    @BindView(R.id.security_label)
    TextView securityLabel;

    @BindView(R.id.show_password_button)
    CheckBox showPasswordButton;

    /**
     * The most recent list dialog, kept so that a newer scan can dismiss it before showing
     * another.
     */
    private UpdateWifiDialog dialogFragment;
    /**
     * The latest text from either password field. It stays null until the first edit, and
     * showNetworks turns null into an empty password.
     */
    private CharSequence mPasswordStr;
    private WifiManager wifi;
    private WifiScanReceiver wifiReciever;
    /**
     * SSIDs from the latest scan broadcast, in the order the results came; duplicate names are
     * kept.
     */
    private String[] wifis;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_wifi, container, false);

        ButterKnife.bind(this, rootView);
        initUi();
        // Obtained from the application context so that the manager does not hold a reference to
        // the activity.
        wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The receiver is only created here; it is registered in showNetworks.
        wifiReciever = new WifiScanReceiver();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Unregister only if showNetworks registered the receiver and no scan result has
        // unregistered it since; otherwise unregisterReceiver would throw.
        if (allowScanning) {
            allowScanning = false;
            requireActivity().unregisterReceiver(wifiReciever);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "Init...");
        // Every resume, including a return from BlinkUpPrepareFragment with Back, empties the
        // SSID, so the next continue tap scans again instead of moving on.
        ssidField.setText("");
    }

    private void initUi() {
        titleLabel.setText(getString(R.string.fragment_update_wifi));
        subtitleLabel.setText(getString(R.string.fragment_update_wifi_select_network));
        instructionLabel.setText(getString(R.string.fragment_update_wifi_choose_network));
        ssidField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Checking the box swaps the masked field for the plain one and copies mPasswordStr into
        // it. That setText fires the shown field's watcher, which writes the same text back into
        // mPasswordStr, so both fields stay in sync.
        showPasswordButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordField.setVisibility(View.GONE);

                    plainTextField.setText(mPasswordStr);
                    plainTextField.setVisibility(View.VISIBLE);
                } else {
                    plainTextField.setVisibility(View.GONE);

                    passwordField.setText(mPasswordStr);
                    passwordField.setVisibility(View.VISIBLE);
                }
            }
        });
        plainTextField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * Both watchers write the same field, so mPasswordStr holds the text of whichever field was
     * edited last.
     */
    @OnTextChanged(R.id.password)
    void onPasswordTextChanged(CharSequence password) {
        mPasswordStr = password;
    }

    @OnTextChanged(R.id.plain_text)
    void onPlainTextChanged(CharSequence password) {
        mPasswordStr = password;
    }

    @OnClick(R.id.continue_button)
    void onContinueButtonClicked() {
        // The first tap shows the warning and continues only on OK. Dismissing the warning still
        // leaves alertDialogShown true, so the next tap goes straight to showNetworks.
        if (!alertDialogShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.fragment_update_wifi_warning))
                    .setMessage(getString(R.string.fragment_update_wifi_encryption))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showNetworks();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            alertDialogShown = true;
        } else {
            showNetworks();
        }

    }

    @OnClick(R.id.manual_button)
    void onManualButtonClicked() {
        // Unchecking the show-password box fires its listener, which swaps the fields back before
        // both are hidden below.
        if (isManualMode) {
            isManualMode = false;
            showPasswordButton.setChecked(false);

            ssidField.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
            passwordField.setHint(getString(R.string.setup_wifi_password_hint));
            securityLabel.setVisibility(View.GONE);
            showPasswordButton.setVisibility(View.GONE);

            manualButton.setText(getString(R.string.setup_connection_field));
            continueButton.setText(getString(R.string.setup_wifi_choose_btn));
        } else {
            isManualMode = true;

            ssidField.setVisibility(View.VISIBLE);
            passwordField.setVisibility(View.VISIBLE);
            securityLabel.setVisibility(View.VISIBLE);
            showPasswordButton.setVisibility(View.VISIBLE);

            manualButton.setText(getString(R.string.setup_wifi_search_nerby));
            continueButton.setText(getString(R.string.wifi_list_v3_continue_button));
        }

        // Both branches clear the SSID and password, so toggling always discards input; with an
        // empty SSID the next continue tap scans. Clearing passwordField also sets mPasswordStr to
        // "" through its watcher.
        ssidField.setText("");
        passwordField.setText("");

        KeyboardHelper.dismissKeyboard(ssidField.getWindowToken());
        KeyboardHelper.dismissKeyboard(passwordField.getWindowToken());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Empty arrays, as when the request is interrupted, are ignored and no scan starts.
        if (grantResults.length == 0
                || permissions.length == 0) {
            return;
        }

        switch (requestCode) {
            case 101: {
                // Only the location grant from the array requested in showNetworks starts the scan.
                int locationIndex = Arrays.asList(permissions).indexOf(Manifest.permission.ACCESS_FINE_LOCATION);
                // The location entry is looked up by name rather than by position. With the four
                // permissions requested in showNetworks it is at index 3, and a grant there starts
                // the scan.
                if (requestCode == 101 && locationIndex >= 0
                        && grantResults[locationIndex] == PackageManager.PERMISSION_GRANTED) {
                    wifi.startScan();
                }
                return;
            }
        }
    }

    /**
     * Once the field holds the SSID, the next continue tap takes the non-scan branch of
     * showNetworks and opens BlinkUpPrepareFragment.
     */
    @Override
    public void onWifiSelected(String ssid) {
        // show the chosen network and reveal the manual network inputs
        continueButton.setText(getString(R.string.wifi_list_v3_continue_button));
        ssidField.setText(ssid);
        ssidField.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        securityLabel.setVisibility(View.VISIBLE);
        showPasswordButton.setVisibility(View.VISIBLE);
    }

    private void showNetworks() {
        // scan for networks while no SSID is entered, otherwise go on to BlinkUpPrepareFragment
        if (ssidField.getText().toString().trim().length() == 0) {
            // scan for nearby networks
            getActivity().registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            // Marks the receiver as registered, so that onDestroyView and WifiScanReceiver know
            // they must unregister it.
            allowScanning = true;
            continueButton.setText(getString(R.string.setup_connection_searching));

            // Before API 23 the scan starts at once. From API 23 on, it waits for
            // onRequestPermissionsResult if fine location is not yet granted.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_NETWORK_STATE,
                                    Manifest.permission.ACCESS_WIFI_STATE,
                                    Manifest.permission.CHANGE_WIFI_STATE,
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
                } else {
                    // Results arrive later through WifiScanReceiver, not from this call.
                    wifi.startScan();    //list of network here

                }
            } else {
                wifi.startScan();    //list of network here
            }

        } else {
            // An empty string is sent when no password was ever typed, for example for an open
            // network.
            if (mPasswordStr == null) {
                mPasswordStr = ""; // no password
            }

            // getCurrentFocus returns null when no view has focus, so the keyboard is dismissed
            // only when one does.
            if (requireActivity().getCurrentFocus() != null) {
                KeyboardHelper.dismissKeyboard(requireActivity().getCurrentFocus().getWindowToken());
            }
            // The SSID is sent as typed and not trimmed, even though the emptiness check used the
            // trimmed text. For example, " Home " is passed with its spaces. The wps flag is
            // always false on this path.
            getFragmentManager().beginTransaction()
                    .replace(R.id.wifi_container, BlinkUpPrepareFragment.newInstance(ssidField.getText().toString(), mPasswordStr.toString(), false))
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void showAvailableNetworks(String[] wifis) {
        FragmentManager fm = getFragmentManager();
        // A dialog left from an earlier scan is dismissed first, so only one list is on screen.
        if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismiss();
        }

        dialogFragment = UpdateWifiDialog.newInstance(wifis);
        // The dialog gets this fragment as its target (request code 100). This fragment implements
        // UpdateWifiDialog.WifiDialogListener, whose onWifiSelected fills the SSID field.
        dialogFragment.setTargetFragment(UpdateWifiFragment.this, 100);
        dialogFragment.show(fm, "dialog");
    }

    /**
     * Runs on each scan-results broadcast while registered, and reads the full result list from
     * WifiManager rather than from the intent.
     */
    private class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<ScanResult> wifiScanList = wifi.getScanResults();
            List<ScanResult> f = new ArrayList<>();

            for (ScanResult scanResult : wifiScanList) {
                // Keeps a result only if its SSID is not blank, its frequency is within 2412 to
                // 2484 MHz, and its capabilities lack "SAE". For example, [WPA2-PSK-CCMP][ESS] at
                // 2437 is kept, but the same network at 5180, or with [RSN-SAE-CCMP], is dropped.
                if (scanResult.SSID.trim().length() != 0 &&
                        scanResult.SSID != null &&
                        scanResult.frequency >= MINFREQUENCYCHANELBAND2_4 &&
                        scanResult.frequency <= MAXFREQUENCYCHANELBAND2_4 &&
                        !scanResult.capabilities.contains(securityType(4)) // disregard networks appearing to support WPA3
                ) {
                    Log.e("SetupWifiFragment", "result SSID: " + scanResult.SSID);
                    Log.e("SetupWifiFragment", "result frequency: " + scanResult.frequency);
                    Log.e("SetupWifiFragment", "result capabilities: " + scanResult.capabilities);
                    f.add(scanResult);
                }
            }

            Log.e("WifiScanReceiver", "Broadcast received. Found " + f.size());

            // The array is rebuilt on every broadcast, including one where nothing passes the
            // filter.
            wifis = new String[f.size()];
            for (int i = 0; i < f.size(); i++) {        //list of network menu in dialog
                wifis[i] = ((ScanResult) f.get(i)).SSID;
            }
            // If the filtered list is empty the receiver stays registered, so a later broadcast
            // can still fill the dialog. The first non-empty result unregisters the receiver and
            // shows the list once.
            if (f.size() > 0 && allowScanning) {
                allowScanning = false;

                requireActivity().unregisterReceiver(wifiReciever);
                showAvailableNetworks(wifis);
            }        //Show list of menu items in dialog
        }
    }
    /**
     * Maps a code to text looked for in ScanResult.capabilities; only code 4 ("SAE") is used, in
     * WifiScanReceiver.
     */
    private String securityType(int securitytype) {
        switch (securitytype) {
            case 1:
                return "WEP";
            case 2:
                return "WPA1";
            case 3:
                return "WPA2";
            case 0:
                return "Open";
            case 4:
                return "SAE";
            default:
                return "";
        }
    }
}
