/*
 * Runs the Wi-Fi step of setup. It shows SSID and password fields, scans for nearby networks, lets
 * the user pick one from a dialog or type one in, and then hands the credentials to the host
 * activity before moving to the prepare screen. The host SetupActivity supplies the shared
 * SetupState, used to prefill fields on each resume, and the listener that receives step changes
 * and credentials. Continue shows a one-time warning, then showNetworks either advances or
 * registers WifiScanReceiver and starts a scan, asking for location permission first if needed.
 * The receiver filters the results into WifiDialog, whose pick comes back through onWifiSelected.
 */
package io.belvetia.ui.fragments.install;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CHANGE_WIFI_STATE;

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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import io.belvetia.KeyboardHelper;
import io.belvetia.R;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.ui.SetupActivity;
import io.belvetia.ui.custom.WifiDialog;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

/**
 * Setup step where the user picks a Wi-Fi network from a scan or enters the SSID and password
 * manually.
 */
public class SetupWifiFragment extends Fragment implements WifiDialog.WifiDialogListener {

  /**
   * View fields filled by SetupWifiFragment_ViewBinding from the fragment_setup_wifi layout;
   * unbind sets them back to null.
   */
  @BindView(R.id.title) TextView titleLabel;
  @BindView(R.id.subtitle) TextView subtitleLabel;
  @BindView(R.id.ssid) EditText ssidField;
  @BindView(R.id.password) EditText passwordField;
  @BindView(R.id.plain_text) EditText plainTextField;
  @BindView(R.id.continue_button) Button continueButton;
  @BindView(R.id.manual_button) Button manualButton;
  @BindView(R.id.security_label) TextView securityLabel;
  @BindView(R.id.show_password_button) CheckBox showPasswordButton;

  /**
   * Both this and state are taken from the host activity in onAttach, before any view method runs.
   */
  private SetupStateChangeListener callback;
  private SetupState state;

  /**
   * The current network picker, kept so that a later result set can dismiss a picker that is still
   * visible.
   */
  private WifiDialog dialogFragment;

  /**
   * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise this
   * fragment's permission result.
   */
  private int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 101;

  private WifiManager wifi;
  /**
   * Created in onCreateView and registered only by showNetworks; receiverRegistered lets
   * onDestroyView skip unregistering when the receiver has already unregistered itself after
   * showing results.
   */
  private WifiScanReceiver wifiReciever;
  /**
   * Holds the text last typed into either password field, so the text carries over when the
   * show-password box swaps one field for the other.
   */
  private CharSequence mPasswordStr;
  private boolean isManualMode = false;

  /**
   * Set when a scan is requested and cleared once a result list is shown, so later scan broadcasts
   * do not open another picker.
   */
  private boolean allowScanning = false;
  private boolean receiverRegistered = false;

  /**
   * Stays "scan" until a network is chosen ("wifiSelected"); any other value makes showNetworks
   * advance even with an empty password.
   */
  private String step = "";

  /**
   * Inclusive bounds on ScanResult.frequency, which Android reports in MHz; for example a result
   * at 2437 passes and one at 5180 is dropped.
   */
  private int MINFREQUENCYCHANELBAND2_4 = 2412;
  private int MAXFREQUENCYCHANELBAND2_4 = 2484;

  private HashMap<String, String> networks;
  /**
   * Makes the warning appear only on the first Continue tap of this fragment instance.
   */
  private boolean alertDialogShown = false;

  public static SetupWifiFragment newInstance() {
    return new SetupWifiFragment();
  }

  /**
   * Reports CHOOSE_WIFI to the activity as soon as the fragment is attached; callback must be set
   * here because initUi may call onWifiSelected, which uses it.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    SetupActivity setupActivity = (SetupActivity) getActivity();
    state = setupActivity.getState();
    try {
      callback = setupActivity;
      callback.onStepChanged(SetupStep.CHOOSE_WIFI);
    } catch (ClassCastException e) {
      throw new ClassCastException(setupActivity.toString() + " must implement SetupStateChangeListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_setup_wifi, container, false);
    ButterKnife.bind(this, v);
    // Runs before wifi and the receiver exist, which is fine because initUi never scans.
    initUi();
    // Takes WifiManager from the application context rather than the activity.
    wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    wifiReciever = new WifiScanReceiver();
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    // Unregisters only when showNetworks left the receiver registered.
    if (receiverRegistered) {
      receiverRegistered = false;
      requireActivity().unregisterReceiver(wifiReciever);
    }
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.e("onResume", "Init...");
    Log.e("STATE", state.toString());
    // Every resume overwrites the four views with the values held in the shared state.
    ssidField.setText(state.wifiName);
    passwordField.setText(state.wifiPassword);
    plainTextField.setText(state.wifiPassword);
    securityLabel.setText(state.wifiSecurity);
  }

  private void initUi() {

    step = "scan";
    titleLabel.setText(getString(R.string.setup_connection_title));
    subtitleLabel.setText(getString(R.string.setup_connection_select_wifi));

    continueButton.setEnabled(true);

    ssidField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    // Checked shows the plain-text field and hides the masked one, unchecked does the reverse; the
    // field that becomes visible is given mPasswordStr, and its text watcher writes the same value
    // back.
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

    // When the state already holds an SSID, treats it as picked, so the fields appear and step
    // becomes "wifiSelected".
    if (state != null) {
      if (state.wifiName != null && state.wifiName.length() > 0) {
        onWifiSelected(state.wifiName);
      }
    }

  }

  /**
   * Both password fields feed mPasswordStr, so it tracks whichever field was edited last.
   */
  @OnTextChanged(value = R.id.password, callback = OnTextChanged.Callback.TEXT_CHANGED)
  void onPasswordTextChanged(CharSequence text) {
    mPasswordStr = text;
  }

  @OnTextChanged(value = R.id.plain_text, callback = OnTextChanged.Callback.TEXT_CHANGED)
  void onPlainTextChanged(CharSequence text) {
    mPasswordStr = text;
  }

  /**
   * The first tap shows the warning, and showNetworks runs only from its OK button; the flag is
   * set at once, so the next tap goes straight to showNetworks even if the warning was dismissed
   * another way.
   */
  @OnClick(R.id.continue_button)
  void onContinueButtonClicked() {

    if (!alertDialogShown) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(getString(R.string.setup_connection_warning))
              .setMessage(getString(R.string.setup_connection_message))
              .setPositiveButton(
                      "OK",
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                          showNetworks();
                        }
                      });
      AlertDialog alert1 = builder.create();
      alert1.show();
      alertDialogShown = true;
    } else {
      showNetworks();
    }
  }

  /**
   * Toggles manual entry. Leaving manual mode clears mPasswordStr and the text in the fields.
   */
  @OnClick(R.id.manual_button)
  void onManualButtonClicked() {

    // Leaving manual entry returns to scan mode and hides the entry views.
    if (isManualMode) {

      step = "scan";

      isManualMode = false;

      ssidField.setVisibility(View.GONE);
      passwordField.setVisibility(View.GONE);
      plainTextField.setVisibility(View.GONE);

      // Clearing both fields also fires their watchers, which write the empty text to mPasswordStr
      // again.
      mPasswordStr = "";
      passwordField.setText("");
      plainTextField.setText("");

      passwordField.setHint(getString(R.string.setup_wifi_password_hint));

      securityLabel.setVisibility(View.GONE);
      showPasswordButton.setVisibility(View.GONE);
      manualButton.setText(getString(R.string.setup_connection_field));

      continueButton.setText(getString(R.string.setup_wifi_choose_btn));
    } else {
      isManualMode = true;
      ssidField.setVisibility(View.VISIBLE);

      // Entering manual mode leaves the masked field as it is and shows the plain-text field only
      // while the masked one is not visible.
      if (passwordField.getVisibility() == View.VISIBLE) {
        plainTextField.setVisibility(View.GONE);
      } else {
        plainTextField.setVisibility(View.VISIBLE);
      }
      securityLabel.setVisibility(View.VISIBLE);
      showPasswordButton.setVisibility(View.VISIBLE);
      manualButton.setText(R.string.setup_wifi_search_nerby);
      continueButton.setText(getString(R.string.setup_wps_continue));
    }

    // Hides the keyboard through both fields' window tokens, whichever of them had focus.
    KeyboardHelper.dismissKeyboard(ssidField.getWindowToken());
    KeyboardHelper.dismissKeyboard(passwordField.getWindowToken());
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Grant results are parallel to the permissions array, so the fine-location index is looked
    // up; with the four permissions requested in showNetworks it is 3. The receiver was already
    // registered before the request, so a scan started here still reaches it.
    if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION) {
      int locationIndex = Arrays.asList(permissions).indexOf(ACCESS_FINE_LOCATION);
      if (grantResults != null
              && locationIndex >= 0 && grantResults.length > locationIndex
              && grantResults[locationIndex] == PackageManager.PERMISSION_GRANTED) {
        wifi.startScan();
      }
    }
  }

  /**
   * Called by WifiDialog when a network is picked and by initUi for a stored SSID. It sets step so
   * the next Continue advances, and reports the SSID, the current password (empty if none was
   * typed) and the security label text.
   */
  @Override
  public void onWifiSelected(String ssid) {

    step = "wifiSelected";
    continueButton.setText(getString(R.string.setup_wps_continue));
    ssidField.setText(ssid);
    ssidField.setVisibility(View.VISIBLE);
    passwordField.setVisibility(View.VISIBLE);
    securityLabel.setVisibility(View.VISIBLE);
    showPasswordButton.setVisibility(View.VISIBLE);

    if (mPasswordStr == null) {
      mPasswordStr = "";
    }
    callback.onWifiCredentialsChanged(ssidField.getText().toString(), mPasswordStr.toString(), securityLabel.getText().toString());
  }

  private void showNetworks() {
    // Disabled while this runs; every branch below enables it again.
    continueButton.setEnabled(false);

    // The && binds tighter than ||, so this advances when both SSID and password are non-blank, or
    // when step is not "scan". For example step "wifiSelected" with password "" advances, while
    // step "scan" with SSID "Home" and password "  " starts a scan.
    if (ssidField.getText().toString().trim().length() != 0 && mPasswordStr.toString().trim().length() != 0 || !step.equals("scan")) {

      continueButton.setEnabled(true);

      if (mPasswordStr == null) {
        mPasswordStr = "";
      }

      if (requireActivity().getCurrentFocus() != null)
        KeyboardHelper.dismissKeyboard(Objects.requireNonNull(requireActivity().getCurrentFocus()).getWindowToken());

      // Credentials and the new step go to the activity before the screen is replaced; adding to
      // the back stack lets Back return here.
      callback.onWifiCredentialsChanged(ssidField.getText().toString(), mPasswordStr.toString(), securityLabel.getText().toString());
      callback.onStepChanged(SetupStep.PREPARE_WIFI);

      Objects.requireNonNull(getFragmentManager())
              .beginTransaction()
              .replace(R.id.fragment_container, BlinkUpPrepareFragment.newInstance())
              .addToBackStack(null)
              .commit();

    } else {

      continueButton.setText(getString(R.string.setup_connection_searching));

      // Registered before the scan starts, so the SCAN_RESULTS_AVAILABLE_ACTION broadcast for this
      // scan is received.
      getActivity().registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
      receiverRegistered = true;

      allowScanning = true;

      continueButton.setText(getString(R.string.setup_connection_searching));

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Without fine location the scan is deferred: permissions are requested and
        // onRequestPermissionsResult starts the scan only if that one is granted.
        if (getActivity().checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
          requestPermissions(
                  new String[]{
                          ACCESS_NETWORK_STATE,
                          ACCESS_WIFI_STATE,
                          CHANGE_WIFI_STATE,
                          ACCESS_FINE_LOCATION,
                  },
                  PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
          continueButton.setEnabled(true);
          return;
        }
      }

      continueButton.setEnabled(true);

      // Results arrive asynchronously through WifiScanReceiver.
      wifi.startScan();
    }
  }

  /**
   * Dismisses a picker that is still visible, then shows a new WifiDialog with this fragment set
   * as its target under request code 100.
   */
  private void showAvailableNetworks(String[] ssids) {

    FragmentManager fragmentManager = getParentFragmentManager();

    if (dialogFragment != null) {
      if (dialogFragment.isVisible()) {
        dialogFragment.dismiss();
      }
    }

    dialogFragment = WifiDialog.newInstance(ssids);

    dialogFragment.setTargetFragment(this, 100);
    dialogFragment.show(fragmentManager, "dialog");
  }

  /**
   * Maps 0 to 4 to a security label and any other value to ""; here it is only called with 4,
   * giving "SAE" to match against ScanResult.capabilities.
   */
  private String securityType(int value) {

    String type;

    switch (value) {
      case 0:
        type = "Open";
        break;
      case 1:
        type = "WEP";
        break;
      case 2:
        type = "WPA1";
        break;
      case 3:
        type = "WPA2";
        break;
      case 4:
        type = "SAE";
        break;
      default:
        type = "";
        break;
    }
    return type;
  }

  /**
   * Inner class, so it reads the fragment's wifi, allowScanning and receiver fields directly.
   */
  private class WifiScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent intent) {

      // Ignores broadcasts that arrive after the fragment has left its activity.
      if (getActivity() != null) {

        List<ScanResult> results = wifi.getScanResults();
        // A TreeSet drops repeated SSIDs and sorts the rest; for example Office, Cafe, Office
        // gives Cafe, Office.
        TreeSet<String> hotspotsList = new TreeSet<>();

        Log.e("WifiScanReceiver", "Broadcast received. Found " + results.size());

        for (int i = 0; i < results.size(); i++) {

          ScanResult result = results.get(i);

          if (result != null) {
            String SSID = result.SSID;

            int freq = result.frequency;

            if (SSID != null) {

              // Results with an empty SSID are skipped.
              if (SSID.length() > 0) {

                // Only 2.4 GHz networks that do not use SAE are offered.
                if (freq >= MINFREQUENCYCHANELBAND2_4 && freq <= MAXFREQUENCYCHANELBAND2_4 && !result.capabilities.contains(securityType(4))) {

                  Log.e("SetupWifiFragment", "result SSID: " + result.SSID);
                  Log.e("SetupWifiFragment", "result frequency: " + result.frequency);
                  Log.e("SetupWifiFragment", "result capabilities: " + result.capabilities);
                  hotspotsList.add(SSID);

                }

              }

            }

          }
        }

        // An empty filtered list keeps the receiver registered so a later broadcast can still fill
        // the picker.
        if (hotspotsList.size() > 0 && allowScanning) {

          allowScanning = false;

          // The receiver unregisters itself after the first non-empty list, and the flag keeps
          // onDestroyView from unregistering it again.
          getActivity().unregisterReceiver(wifiReciever);
          receiverRegistered = false;

          showAvailableNetworks(hotspotsList.toArray(new String[hotspotsList.size()]));
        }
      }
    }
  }
}
