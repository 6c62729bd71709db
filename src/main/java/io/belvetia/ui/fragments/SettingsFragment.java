/*
 * Builds the settings screen as one flat list of header and option rows each time the fragment
 * resumes, and routes taps on those rows to toggles, sub-screens or help activities. initUi reads
 * the cached Settings and assembles the rows, with buildSecurityOptions adding the biometric and
 * PIN rows based on device support and whether a PIN exists. It then installs an adapter whose
 * clicks go to handleSelection. The toggles write the changed Settings back and keep the list's
 * scroll state, which the next rebuild restores. Sign-out clears stored credentials and push state
 * before opening the login screen, and fingerprint problems are described through the two error
 * enums.
 */
package io.belvetia.ui.fragments;

import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvinia.beacon.Beacon;
import com.melvinia.beacon.ui.BeaconActivity;
import com.onesignal.OneSignal;

import io.belvetia.App;
import io.belvetia.KeyboardHelper;
import io.belvetia.R;
import io.belvetia.adapters.SettingsListAdapter;
import io.belvetia.listeners.SettingItemClickListenner;
import io.belvetia.models.SettingItem;
import io.belvetia.models.Settings;
import io.belvetia.persistence.Persist;
import io.belvetia.service.Constants;
import io.belvetia.ui.LoginActivity;
import io.belvetia.ui.WalkthroughActivity;
import io.belvetia.ui.custom.BackHandlerFragment;
import io.belvetia.ui.fragments.pin.PinEntryFragment;
import io.belvetia.ui.fragments.pin.PinResetFragment;
import io.belvetia.ui.fragments.settings.ChangePasswordFragment;
import io.belvetia.ui.fragments.settings.DoorInteractionFragment;
import io.belvetia.ui.fragments.settings.FingerprintFragment;
import io.belvetia.ui.fragments.settings.ManageBlackboxFragment;
import io.belvetia.ui.fragments.settings.ManageIntegrationsFragment;
import io.belvetia.ui.fragments.settings.TimezoneFragment;
import io.belvetia.ui.fragments.settings.ToneFragment;
import io.belvetia.util.AlertUtil;
import io.belvetia.util.BiometricUtils;
import io.belvetia.util.EventLogger;

import java.util.ArrayList;

public class SettingsFragment extends BackHandlerFragment {

    /**
     * Log tag for the debug message in handleSelection.
     */
    private static final String TAG = "SettingsFragment";


    // Settings
    private static final int ALERT = 1;
    /**
     * These values, like ALERT above, equal the index at which initUi adds each row, and
     * handleSelection switches on them (for example DOOR_INTERACTION is the seventh row, index 6).
     */
    private static final int TONE = 2;
    private static final int MANAGE_BLACKBOXES = 4;
    private static final int DOOR_INTERACTION = 6;
    private static final int MANAGE_INTEGRATIONS = 8;
    private static final int TIMEZONE = 9;
    private static final int CHANGE_PASSWORD = 10;
    /**
     * The last three match the rows after the security header when a PIN exists: biometric at 12,
     * reset PIN at 13 and PIN lock at 14.
     */
    private static final int SET_FINGERPRINT = 12;
    private static final int SET_PIN_CODE = 13;
    private static final int PIN_CODE_LOCK = 14;

    @BindView(R.id.settings_list)
    ListView settingsList;
    @BindView(R.id.logout_text)
    TextView mSignedInAsTxt;
    @BindView(R.id.version)
    TextView mVersionTxt;
    /**
     * Reloaded from the cache on every initUi; the toggles change this instance and save it, and
     * the fingerprint screen is given it.
     */
    Settings settings;
    SettingsListAdapter settingsAdapter;
    /**
     * Scroll state captured after a toggle; initUi restores it when it rebuilds the adapter, and
     * it stays null until the first toggle.
     */
    Parcelable listViewState;
    ArrayList<SettingItem> settingsItems;

    /**
     * Indexes of the walkthrough and troubleshooting rows. initUi recomputes them because the
     * number of security rows varies. The -1 keeps walkthrough from matching any position before
     * the first build, and the starting 17 equals the troubleshooting index when a PIN exists.
     */
    private int walkthrough = -1;
    private int troubleshooting = 17;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the view itself. ButterKnife.bind fills
        // the @BindView fields and wires the logout click through SettingsFragment_ViewBinding, so
        // it must run before initUi uses those fields.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume refreshes the rows when the user comes back from a sub-screen
        // that was pushed on the back stack and changed a setting.
        initUi();
    }

    private void initUi() {
        settings = Settings.cached(getActivity());

        settingsItems = new ArrayList<>();
        // Rows are added in display order. The first argument is the row id, and from here through
        // change password it equals the row's index (0 to 10), which is what handleSelection's
        // cases match. Header rows take only a title; option rows also take a subtitle string or a
        // boolean.
        settingsItems.add(new SettingItem(0, getString(R.string.settings_alerts)));
        settingsItems.add(new SettingItem(1, getString(R.string.settings_alerts_door_open_alert), settings.alertsEnabled()));
        settingsItems.add(new SettingItem(2, getString(R.string.settings_alerts_door_open_alert_tone), AlertUtil.nameFromFilename(settings.alertTone(), getContext())));
        settingsItems.add(new SettingItem(3, getString(R.string.settings_devices)));
        settingsItems.add(new SettingItem(4, getString(R.string.settings_devices_controllers), ""));
        settingsItems.add(new SettingItem(5, getString(R.string.settings_accessibility)));
        // Falls back to the swipe interaction's name when none is saved; openCloseName then
        // appends the localized suffix.
        settingsItems.add(new SettingItem(DOOR_INTERACTION, getString(R.string.settings_accessibility_open_close),
                openCloseName(settings.doorInteraction != null ?
                        settings.doorInteraction : Constants.DoorInteraction.SWIPE_DOOR.getName())));
        settingsItems.add(new SettingItem(7, getString(R.string.settings_account_settings)));
        settingsItems.add(new SettingItem(MANAGE_INTEGRATIONS, getString(R.string.settings_account_settings_integrations), ""));
        // Underscores in the zone id become spaces for display, so America/New_York shows as
        // America/New York.
        settingsItems.add(new SettingItem(TIMEZONE, getString(R.string.settings_account_settings_timezone), "")
                .setSubtitle(settings.time_zone.replace("_", " ")));
        settingsItems.add(new SettingItem(CHANGE_PASSWORD, getString(R.string.settings_account_settings_change_password), ""));
        settingsItems.add(new SettingItem(12, getString(R.string.settings_security)));
        // Adds three rows when a PIN exists (biometric, reset PIN, PIN lock) and two otherwise,
        // which shifts the index of every row below.
        settingsItems.addAll(buildSecurityOptions());
        // The help rows take their own index as id. With a PIN, 12 rows before the security
        // options plus 3 gives the help header index 15, walkthrough 16 and troubleshooting 17.
        // Without a PIN the same three rows are 14, 15 and 16.
        settingsItems.add(new SettingItem(settingsItems.size(), getString(R.string.settings_help)));
        walkthrough = settingsItems.size();
        settingsItems.add(new SettingItem(walkthrough, getString(R.string.settings_help_walkthrough), ""));
        troubleshooting = settingsItems.size();
        settingsItems.add(new SettingItem(troubleshooting, getString(R.string.settings_help_troubleshooting), ""));


        // A new adapter is built on every initUi rather than updating the old one; each tap
        // reports a position to handleSelection.
        settingsAdapter = new SettingsListAdapter(getActivity(), settingsItems, new SettingItemClickListenner() {
            @Override
            public void onItemClick(int position) {
                handleSelection(position);
            }
        });
        settingsList.setAdapter(settingsAdapter);
        settingsList.setDivider(null);
        // Puts back the scroll position saved by a toggle, so the rebuilt list does not jump back
        // to the top.
        if (listViewState != null) {
            settingsList.onRestoreInstanceState(listViewState);
        }

        mSignedInAsTxt.setText(getString(R.string.settings_logged_in) + " " + Persist.getEmail());
        // The version label is the app version and the build environment joined by a hyphen.
        mVersionTxt.setText(KeyboardHelper.getVersionInfo() + "-" + Constants.environment);
    }

    /**
     * The biometric row takes one of three forms. It is the fingerprint row when the biometric
     * prompt is off, the SDK check passes and the level is at least Marshmallow. It is the
     * biometric row when the prompt is on and the level is at least Pie. Otherwise it is a
     * fingerprint row with a fixed subtitle. In the first two forms, a usable reader shows the
     * saved fingerprint_enabled flag and any problem shows that error's short text.
     */
    private ArrayList<SettingItem> buildSecurityOptions() {
        ArrayList<SettingItem> securityOptions = new ArrayList<>();

        if (!BiometricUtils.isBiometricPromptEnabled() && BiometricUtils.isSdkVersionSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintError fe = fingerprintStatus();
            if (fe == null) {
                securityOptions.add(new SettingItem(10, getString(R.string.settings_security_biometric_fingerprint), settings.fingerprint_enabled));
            } else {
                securityOptions.add(new SettingItem(10, getString(R.string.settings_security_biometric_fingerprint), fe.shortError));
            }
        } else if (BiometricUtils.isBiometricPromptEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricError be = biometricStatus();
            if (be == null) {
                securityOptions.add(new SettingItem(10, getString(R.string.settings_security_biometric), settings.fingerprint_enabled));
            } else {
                securityOptions.add(new SettingItem(10, getString(R.string.settings_security_biometric), be.shortError));
            }
        } else {
            securityOptions.add(new SettingItem(10, getString(R.string.settings_security_biometric_fingerprint), getString(R.string.settings_security_biometric_fingerprint_subtitle)));
        }

        // With a PIN the list offers reset and the lock toggle; without one it shows a single row
        // with the no-PIN subtitle.
        if (Persist.hasPin()) {
            securityOptions.add(new SettingItem(11, getString(R.string.settings_security_reset_pin), ""));
            securityOptions.add(new SettingItem(12, getString(R.string.settings_security_pin_code), settings.pin_code_lock_enabled));
        } else {
            securityOptions.add(new SettingItem(11, getString(R.string.settings_security_pin), getString(R.string.settings_security_pin_none)));
        }

        return securityOptions;
    }

    /**
     * Returns null when fingerprint authentication can be used. Otherwise it returns the first
     * failing check, in this order: no manager, no hardware, no enrolled fingerprints, insecure
     * lock screen. Only the first problem is reported, so a device without a reader never shows
     * the enrolment message.
     */
    private FingerprintError fingerprintStatus() {
        try {
            KeyguardManager keyguardManager = getActivity().getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService("fingerprint");

            if (fingerprintManager == null) {
                return FingerprintError.NO_ACCESS;
            }
            if (!fingerprintManager.isHardwareDetected()) {
                return FingerprintError.READER_NOT_FOUND;
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                return FingerprintError.NO_FINGERPRINTS;
            }
            if (!keyguardManager.isKeyguardSecure()) {
                return FingerprintError.KEYGUARD_DISABLED;
            }
            return null;
        } catch (SecurityException se) {
            se.printStackTrace();
            return FingerprintError.NO_ACCESS;
        }
    }

    /**
     * Makes the same checks in the same order as fingerprintStatus, still through
     * FingerprintManager, but reports them as BiometricError for the biometric-prompt row.
     */
    private BiometricError biometricStatus() {
        try {
            KeyguardManager keyguardManager = getActivity().getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService("fingerprint");

            if (fingerprintManager == null) {
                return BiometricError.NO_ACCESS;
            }
            if (!fingerprintManager.isHardwareDetected()) {
                return BiometricError.READER_NOT_FOUND;
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                return BiometricError.NO_FINGERPRINTS;
            }
            if (!keyguardManager.isKeyguardSecure()) {
                return BiometricError.KEYGUARD_DISABLED;
            }
            return null;
        } catch (SecurityException se) {
            se.printStackTrace();
            return BiometricError.NO_ACCESS;
        }
    }

    /**
     * Most cases push a sub-screen into R.id.container and add it to the back stack, so Back
     * returns here and onResume rebuilds the list. The switch has no default, so a position
     * matching no case does nothing unless it equals walkthrough or troubleshooting.
     */
    private void handleSelection(int position) {
        switch (position) {
            case 1:
                Log.d(TAG, "handleSelection: ALERT");
                toggleAlert();
                break;
            case 2:
                getFragmentManager().beginTransaction().replace(R.id.container, ToneFragment.newInstance()).addToBackStack(null).commit();
                break;
            case 4:
                getFragmentManager().beginTransaction().replace(R.id.container, ManageBlackboxFragment.newInstance()).addToBackStack(null).commit();
                break;
            case DOOR_INTERACTION:
                getFragmentManager().beginTransaction().replace(R.id.container, DoorInteractionFragment.newInstance()).addToBackStack(null).commit();
                break;
            case MANAGE_INTEGRATIONS:
                // Named "settings", like the fingerprint and PIN entries below and the string
                // getTagText returns; the other sub-screens use unnamed entries.
                getFragmentManager().beginTransaction().replace(R.id.container, ManageIntegrationsFragment.newInstance()).addToBackStack("settings").commit();
                break;
            case TIMEZONE:
                getFragmentManager().beginTransaction().replace(R.id.container, TimezoneFragment.newInstance()).addToBackStack(null).commit();
                break;
            case CHANGE_PASSWORD:
                getFragmentManager().beginTransaction().replace(R.id.container, ChangePasswordFragment.newInstance()).addToBackStack(null).commit();
                break;
            case SET_FINGERPRINT:
                // Below Marshmallow the tap does nothing. The status is checked again at tap time,
                // so a problem fixed after the list was built no longer blocks the screen. A
                // problem that remains opens a dialog with the long description.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FingerprintError fe = fingerprintStatus();
                    if (fe == null) {
                        getFragmentManager().beginTransaction()
                                .replace(R.id.container, FingerprintFragment.newInstance(settings))
                                .addToBackStack("settings")
                                .commit();
                    } else {
                        showFingerprintError(fe.description);
                    }
                }
                break;
            case SET_PIN_CODE:
                // An existing PIN leads to the reset screen, otherwise to first-time entry; both
                // are passed the string "settings".
                if (Persist.hasPin()) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, PinResetFragment.newInstance("settings"))
                            .addToBackStack("settings")
                            .commit();
                } else {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, PinEntryFragment.newInstance("settings", false))
                            .addToBackStack("settings")
                            .commit();
                }
                break;
            case PIN_CODE_LOCK:
                togglePinCodeLock();
                break;
        }
        // Checked after the switch because these indexes are only known once initUi has counted
        // the security rows.
        if (position == walkthrough) {
            startActivity(new Intent(getActivity(), WalkthroughActivity.class));
            // The host activity is finished, so Back from the walkthrough does not return to this
            // screen.
            getActivity().finish();
        } else if (position == troubleshooting) {
            // Beacon is given the stored email before its screen opens.
            Beacon.identify(Persist.getEmail());
            BeaconActivity.open(getContext());
        }
    }

    /**
     * Reached through the binding class; it only asks for confirmation, and the sign-out itself
     * runs in the dialog.
     */
    @OnClick(R.id.logout_button)
    void onLogoutButtonClicked(Button button) {
        logout();
    }

    /**
     * Flips and saves the door-open alert flag, then keeps the list's scroll state for the next
     * rebuild in initUi.
     */
    private void toggleAlert() {
        settings.door_open_alert_notification_enabled = !settings.door_open_alert_notification_enabled;
        Settings.save(getActivity(), settings);
        listViewState = settingsList.onSaveInstanceState();
    }

    /**
     * Flips and saves the PIN lock flag, keeping the scroll state the same way as toggleAlert.
     */
    private void togglePinCodeLock() {
        settings.pin_code_lock_enabled = !settings.pin_code_lock_enabled;
        Settings.save(getActivity(), settings);
        listViewState = settingsList.onSaveInstanceState();
    }

    /**
     * The negative button only closes the dialog. Confirming clears notifications and the user's
     * tag and disables push. It then removes the token, user id and password, turns off
     * fingerprint and PIN lock, and resets the last door to 0 and the door interaction to swipe.
     * It logs out of Beacon, records the event, and opens LoginActivity while finishing this
     * activity.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_sign_out))
                .setMessage(getString(R.string.settings_sign_out_message))
                .setNegativeButton(getString(R.string.settings_sign_out_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                })
                .setPositiveButton(getString(R.string.settings_sign_out_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        OneSignal.clearOneSignalNotifications();
                        // The tag is keyed by the current user id, which is cleared below. It must
                        // be read before that happens.
                        OneSignal.deleteTag("g_" + Persist.getUserId());
                        OneSignal.disablePush(true);
                        // The token is both overwritten with null and removed.
                        Persist.saveToken(null);
                        Persist.removeToken();
                        Persist.saveUserId(null);
                        Persist.savePassword(null);
                        Persist.enableFingerprint(false);
                        Persist.enablePinCodeLock(false);
                        Persist.saveLastDoor(0);
                        Persist.saveDoorInteraction(Constants.DoorInteraction.SWIPE_DOOR.getName());
                        Beacon.logout();
                        EventLogger.getInstance(getActivity()).trackLogout();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the long description of a fingerprint problem and offers to open the system security
     * settings.
     */
    private void showFingerprintError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.settings_fingerprint_error))
                .setMessage(message)
                .setNegativeButton(getString(R.string.settings_fingerprint_dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                })
                .setPositiveButton(getString(R.string.settings_fingerprint_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The settings screen opens in a new task, is not kept in history once the
                        // user leaves it, and does not appear in recents.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        getActivity().startActivity(intent);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Joins the interaction name and the localized open/close suffix with one space.
     */
    private String openCloseName(String name) {
        return name + " " + getResources().getString(R.string.settings_security_open_close);
    }

    /**
     * The same string names several back stack entries in handleSelection.
     */
    @Override
    public String getTagText() {
        return "settings";
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Pairs each fingerprint problem with a long description, built from up to three string
     * resources and shown in the error dialog, and a short text shown as the row subtitle. The
     * strings are read through App.getContext() once, when the enum class is first initialized, so
     * they stay in the language active at that moment.
     */
    enum FingerprintError {
        READER_NOT_FOUND(App.getContext().getString(R.string.settings_fingerprint_error_reader_not_found_desc), App.getContext().getString(R.string.settings_fingerprint_error_reader_not_found_error)),
        NO_FINGERPRINTS(App.getContext().getString(R.string.settings_fingerprint_error_no_fingerprints_desc) +
                App.getContext().getString(R.string.settings_fingerprint_error_no_fingerprints_desc_2) +
                App.getContext().getString(R.string.settings_fingerprint_error_no_fingerprints_desc_3), App.getContext().getString(R.string.settings_fingerprint_error_no_fingerprints_error)),
        KEYGUARD_DISABLED(App.getContext().getString(R.string.settings_fingerprint_error_keyguard_disabled_desc) +
                App.getContext().getString(R.string.settings_fingerprint_error_keyguard_disabled_desc2), App.getContext().getString(R.string.settings_fingerprint_error_keyguard_disabled_error)),
        NO_ACCESS(App.getContext().getString(R.string.settings_fingerprint_error_no_access_desc) +
                App.getContext().getString(R.string.settings_fingerprint_error_no_access_desc2), App.getContext().getString(R.string.settings_fingerprint_error_no_access_error));

        private String description;
        private String shortError;

        FingerprintError(String description, String shortError) {
            this.description = description;
            this.shortError = shortError;
        }
    }

    /**
     * Holds the same four problems and the same string resources as FingerprintError, as a
     * separate type for the biometric-prompt row; this class reads only its shortError.
     */
    enum BiometricError {
        READER_NOT_FOUND(App.getContext().getString(R.string.settings_fingerprint_error_reader_not_found_desc), App.getContext().getString(R.string.settings_fingerprint_error_reader_not_found_error)),
        NO_FINGERPRINTS(App.getContext().getString(R.string.settings_fingerprint_error_no_fingerprints_desc) +
                App.getContext().getString(R.string.settings_fingerprint_error_no_fingerprints_desc_2) +
                App.getContext().getString(R.string.settings_fingerprint_error_no_fingerprints_desc_3), App.getContext().getString(R.string.settings_fingerprint_error_no_fingerprints_error)),
        KEYGUARD_DISABLED(App.getContext().getString(R.string.settings_fingerprint_error_keyguard_disabled_desc) +
                App.getContext().getString(R.string.settings_fingerprint_error_keyguard_disabled_desc2), App.getContext().getString(R.string.settings_fingerprint_error_keyguard_disabled_error)),
        NO_ACCESS(App.getContext().getString(R.string.settings_fingerprint_error_no_access_desc) +
                App.getContext().getString(R.string.settings_fingerprint_error_no_access_desc2), App.getContext().getString(R.string.settings_fingerprint_error_no_access_error));

        private String description;
        private String shortError;

        BiometricError(String description, String shortError) {
            this.description = description;
            this.shortError = shortError;
        }
    }

}
