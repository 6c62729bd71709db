/*
 * Runs the V3 device setup screen: it polls the server until the scanned device code is reported
 * online, registers that device to the logged-in account, waits through a possible firmware
 * update, and then offers a continue button. A 90-second CountDownTimer (cdt) ticks every 3
 * seconds. Unless a request is already pending, each tick runs either the device-status check
 * (when the shared SetupState is updating V3 Wi-Fi) or the registration verification. A successful
 * verification cancels cdt and calls registrationProcess, whose success starts a Handler loop that
 * sends device settings and decides when to show the registered screen. The flags succeded,
 * isRequestActive and timeout, plus the stepOfRegister string, are shared by these asynchronous
 * callbacks and the lifecycle methods, which use them to skip, stop or redraw work.
 */
package io.belvetia.ui.fragments.install;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.models.DeviceSettings;
import io.belvetia.persistence.Persist;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;
import io.belvetia.service.response.DeviceStatusResponse;
import io.belvetia.service.response.LoginResponse;
import io.belvetia.service.response.RegisterBlackboxResponse;
import io.belvetia.ui.SetupActivity;
import io.belvetia.util.AppUtil;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class RegistrationV3Fragment extends Fragment {

    @BindView(R.id.subtitle)
    TextView subtitle;
    @BindView(R.id.registration_v3_instruction)
    TextView instruction;
    @BindView(R.id.try_again_button)
    Button tryAgainBtn;
    @BindView(R.id.registration_v3_progress)
    ProgressBar progress;
    @BindView(R.id.start_over_button)
    Button startOverBtn;
    @BindView(R.id.error_message)
    TextView errorMessage;
    @BindView(R.id.registration_v3_device_id)
    TextView deviceIdLabel;

    /**
     * The host activity, cast in onAttach; it receives step, verification, registration and device
     * id changes.
     */
    private SetupStateChangeListener callback;
    /**
     * Setup state taken from the host, read for blackboxCode, deviceId and the registered and
     * updating-Wi-Fi flags.
     */
    private SetupState state;
    /**
     * Set when registration or the Wi-Fi update completes, which turns the try-again button into a
     * continue button.
     */
    private boolean succeded = false;
    /**
     * True while a verification or status call is pending, so cdt ticks do not stack requests;
     * cleared by every reply, failure, error screen, timeout, resume and stop.
     */
    private boolean isRequestActive = false;
    /**
     * Set when cdt runs out; the verification, status and registration methods then return early
     * until try-again clears it.
     */
    private boolean timeout = false;

    /**
     * cdt is the 90-second poll; registerCdt is the 3-second delay before registerBlackbox.
     */
    CountDownTimer cdt, registerCdt;
    private Handler handler;
    /**
     * Set when the settings reply says the device is updating; this changes when
     * searchingForUpdate ends.
     */
    private boolean firmwareUpdated = false;
    private DeviceSettings settings = new DeviceSettings();

    /**
     * Last registration screen shown, replayed by onResume to redraw the text.
     */
    private String stepOfRegister = "";

    private String TAG = "RegistrationV3Fragment";

    public static RegistrationV3Fragment newInstance() {

        RegistrationV3Fragment fragment = new RegistrationV3Fragment();
        // settings is later filled in and sent by controllerIsUpdating.
        fragment.settings = new DeviceSettings();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SetupActivity; its shared state is read here.
        SetupActivity setupActivity = (SetupActivity) getActivity();
        this.state = setupActivity.getState();

        // The listener cast is wrapped so that a host lacking the interface fails with a message
        // naming it.
        try {
            callback = (SetupStateChangeListener) setupActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(setupActivity.toString()
                    + " must implement SetupStateChangeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parentView = inflater.inflate(R.layout.fragment_registration_v3, container, false);
        ButterKnife.bind(this, parentView);

        callback.onStepChanged(SetupStep.REGISTRATION_VERIFICATION);

        deviceIdLabel.setText(getString(R.string.registration_v3_device_id) + " " + this.state.blackboxCode);

        // 90000 ms total with a tick every 3000 ms, so about 30 ticks before onFinish shows the
        // timeout screen.
        cdt = new CountDownTimer(90000, 3000) {
            public void onTick(long duration) {
                // A tick is skipped while the previous request is still pending.
                if (isRequestActive) {
                    return;
                }

                if (state.isUpdatingV3WiFi()) {
                    Log.e(TAG, "isUpdatingV3WiFi");
                    verifyV3WifiCredentialsDidUpdate();
                } else {
                    Log.e(TAG, "verificationProcess started");
                    verificationProcess();
                }
            }

            public void onFinish() {
                this.cancel();
                onTimeoutVerification();
            }
        };

        // Polling starts only for a device that is not yet registered; a registered one is redrawn
        // in onResume.
        if (!state.isRegistered()) {
            cdt.start();
        }

        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so that ticks after resuming are not skipped.
        isRequestActive = false;

        // Registered: stop any pending register delay and redraw the last step. Any other value,
        // including "REGISTRATION FAILED" or "", shows the registered screen.
        if (state.isRegistered()) {
            if (registerCdt != null) {
                registerCdt.cancel();
            }
            Log.i(TAG, "STEP OF REGISTER: " + stepOfRegister);

            switch (stepOfRegister) {
                case "V3 UPDATING":
                    updatingV3Message();
                    break;
                case "SEARCHING FOR UPDATE":
                    searchingForUpdateMessage();
                    break;
                case "REGISTERED":
                    registeredProcess();
                    break;
                default:
                    registeredProcess();
                    break;
            }
        } else {
            // Not registered yet, so polling starts again.
            cdt.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both timers are cancelled so that no tick or delayed register call runs while the
        // fragment is stopped.
        cdt.cancel();
        if (registerCdt != null) {
            registerCdt.cancel();
        }
        isRequestActive = false;
    }

    @OnClick(R.id.try_again_button)
    void onTryAgainButton() {
        // Three outcomes: a finished Wi-Fi update returns to the host, a finished registration
        // moves on to naming the door, and anything else retries polling.
        if (state.isUpdatingV3WiFi() && succeded) {
            state.setUpdatingV3WiFi(false);
            // The device id is cleared through the callback before the host finishes the
            // credential update.
            callback.onDeviceIdChanged(null);
            ((SetupActivity) requireActivity()).finishUpdatingV3Credentials();
        } else if (succeded) {

            callback.onStepChanged(SetupStep.NAME_DOOR);
            // Clears the host's verification and registered flags before the door-naming step.
            resetProgress();

            ((SetupActivity) requireActivity()).nameV3Door();
        } else {
            // Failure or timeout: clear timeout, restart polling and restore the initial screen.
            cdt.start();

            timeout = false;
            progress.setVisibility(View.VISIBLE);
            tryAgainBtn.setVisibility(View.GONE);
            startOverBtn.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            subtitle.setText(R.string.registration_v3_title);
            instruction.setText(R.string.registration_v3_subtitle);
        }
    }

    /**
     * Replaces the container and adds this change to the back stack, so Back returns to this
     * screen.
     */
    private void loadFragment(Fragment fragment) {
        getParentFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @OnClick(R.id.start_over_button)
    void onStartOverButton() {
        Log.e(TAG, "onStartOverButton");
        // Clears the host flags, then returns to the Wi-Fi instructions, choosing the screen by
        // API level.
        resetProgress();
        if (AppUtil.isApiQOrHigher()) {
            Log.e(TAG, "isApiQOrHigher");
            loadFragment(UpdateWifiV3Instructions.newInstance());
        } else {
            Log.e(TAG, "!isApiQOrHigher");
            loadFragment(WifiTipsV3Fragment.newInstance());
        }
    }

    /**
     * Logs in with the stored credentials and, 3 seconds after a successful login, registers the
     * blackbox code.
     */
    private void registrationProcess() {
        Log.e(TAG, "registrationProcess");

        if (timeout) {
            return;
        }

        GarageioAPI.login(Persist.getEmail(), Persist.getPassword()).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Response<LoginResponse> response, Retrofit retrofit) {
                if (response.body() != null && response.body().success) {
                    // Only onFinish does work: registerBlackbox runs once the 3000 ms have
                    // elapsed.
                    registerCdt = new CountDownTimer(3000, 1000) {

                        public void onTick(long duration) {

                        }

                        public void onFinish() {
                            Log.i(TAG, "registrationProcess onFinish " + response.body().token());
                            response.body().token();
                            GarageioAPI.registerBlackbox(state.blackboxCode).enqueue(new Callback<RegisterBlackboxResponse>() {
                                @Override
                                public void onResponse(Response<RegisterBlackboxResponse> response, Retrofit retrofit) {
                                    if (response.body() != null && response.body().success) {
                                        callback.onDeviceRegistered(true);
                                        // The device id from the register reply is passed to the
                                        // host.
                                        callback.onDeviceIdChanged(response.body().device().getId());

                                        // These settings, including the value 900 for
                                        // time_before_door_open_alert, are what
                                        // controllerIsUpdating sends.
                                        settings.device_id = state.deviceId;
                                        settings.time_before_door_open_alert = 900;
                                        searchingForUpdate();
                                        Log.d(TAG, "Start registered process");
                                    } else {
                                        // Shows the server message, or "" when the reply has no
                                        // body.
                                        onErrorRegister(response.body() != null ? response.body().message : "");
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    // A network failure restarts the whole process with a fresh
                                    // login, and repeats until a reply arrives or timeout is set.
                                    registrationProcess();
                                    Log.e(TAG, t.getMessage());
                                }
                            });
                        }
                    }.start();
                } else {
                    onErrorRegister(response.body() != null ? response.body().message : "");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A login network failure shows the error screen with a blank message.
                onErrorRegister("");
                Log.e(TAG, t.getMessage());
            }
        });
    }

    private void searchingForUpdateMessage() {
        Log.i(TAG, "searchingForUpdateMessage");

        // Recorded so that onResume can redraw this step.
        stepOfRegister = "SEARCHING FOR UPDATE";
        progress.setVisibility(View.VISIBLE);
        tryAgainBtn.setVisibility(View.GONE);
        subtitle.setText(R.string.searching_for_update_fw_v3_subtitle);
        instruction.setText(R.string.searching_for_update_fw_v3_description);
    }

    private void updatingV3Message() {
        Log.i(TAG, "updatingV3Message");

        stepOfRegister = "V3 UPDATING";
        subtitle.setText(R.string.updating_for_update_fw_v3_subtitle);
        instruction.setText(R.string.updating_fw_v3_description);
    }

    private void searchingForUpdate() {
        Log.i(TAG, "searchingForUpdate");
        searchingForUpdateMessage();
        handler = new Handler();
        // A one-element array, so that the anonymous Runnable can increment the counter.
        int[] aux = {1};
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Runnable reschedules itself first, so each exit path must call
                // removeCallbacksAndMessages to stop the loop.
                handler.postDelayed(this, 20000);
                // The runs come at about 0, 20, 40, 60, 80 and 100 s with aux 1 to 6. Settings are
                // sent on aux 1 and 2 only while firmwareUpdated is false. If firmwareUpdated is
                // set by then, the registered screen shows at aux 5 (about 80 s); otherwise it
                // shows at aux 6 (about 100 s).
                if (aux[0] <= 5) {
                    if (!firmwareUpdated && aux[0] <= 2) {
                        controllerIsUpdating();
                    } else if (firmwareUpdated && aux[0] == 5) {
                        handler.removeCallbacksAndMessages(null);
                        registeredProcess();
                    }
                } else {
                    handler.removeCallbacksAndMessages(null);
                    registeredProcess();
                }
                aux[0]++;
            }
        }, 6);
    }

    private void controllerIsUpdating() {
        // Only a reply whose message contains "The device is updating" changes anything; other
        // replies and failures leave the loop's counter to finish.
        GarageioAPI.updateDeviceSettings(settings).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                if (response.body() != null && response.body().message != null
                        && response.body().message.contains("The device is updating")) {
                    updatingV3Message();
                    firmwareUpdated = true;
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, t.getMessage());
            }
        });
    }

    /**
     * Final success screen. The try-again button is relabelled as continue, and succeded sends the
     * next click down the success branch.
     */
    private void registeredProcess() {
        stepOfRegister = "REGISTERED";
        subtitle.setText(R.string.registration_v3_registration_succeeded_title);
        instruction.setText(R.string.registration_v3_registration_succeeded_text);
        succeded = true;

        progress.setVisibility(View.GONE);
        Log.e(TAG, "STATE BLACKBOX CODE = " + this.state.blackboxCode);
        Log.e(TAG, "state deviceID = " + this.state.deviceId);
        tryAgainBtn.setEnabled(true);
        tryAgainBtn.setText(R.string.registration_v3_continue);
        tryAgainBtn.setVisibility(View.VISIBLE);
    }

    private void onErrorRegister(String message) {
        stepOfRegister = "REGISTRATION FAILED";
        subtitle.setText(R.string.setup_connection_register_box_fail_title);
        instruction.setText(R.string.setup_connection_register_box_fail_description);

        // A null message leaves the error label untouched; an empty string shows it blank.
        if (message != null) {
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(message);
        }
        progress.setVisibility(View.GONE);
        startOverBtn.setVisibility(View.VISIBLE);
        tryAgainBtn.setVisibility(View.VISIBLE);
        // Cleared so that a still-running cdt can send the next request.
        isRequestActive = false;
    }

    private void onTimeoutVerification() {
        progress.setVisibility(View.GONE);
        tryAgainBtn.setVisibility(View.VISIBLE);
        startOverBtn.setVisibility(View.VISIBLE);
        subtitle.setText(R.string.registration_v3_error_title);
        instruction.setText(R.string.registration_v3_fail_message);
        isRequestActive = false;
        // Pending verification, status and registration chains check this flag and stop.
        timeout = true;
    }

    /**
     * Polls the status of state.deviceId; the shared flag keeps ticks quiet meanwhile.
     */
    private void verifyV3WifiCredentialsDidUpdate() {
        Log.e(TAG, "verifyV3WifiCredentialsDidUpdate TIMEOUT = " + timeout);
        if (timeout) {
            return;
        }
        Call<DeviceStatusResponse> getDeviceStatus = GarageioAPI.getDeviceStatus(state.deviceId);

        isRequestActive = true;
        getDeviceStatus.enqueue(new Callback<DeviceStatusResponse>() {
            @Override
            public void onResponse(Response<DeviceStatusResponse> response, Retrofit retrofit) {
                Log.i(TAG, "verifyV3WifiCredentialsDidUpdate Success = " + response.body().success);
                isRequestActive = false;
                // Success stops cdt and shows the continue button. Otherwise the status is
                // requested again at once, so the calls run back to back until success, a network
                // failure or timeout.
                if (response.body().success) {
                    succeded = true;
                    subtitle.setText(R.string.registration_v3_wifi_update_succeed_title);
                    instruction.setText(R.string.registration_v3_wifi_update_succeed_text);
                    tryAgainBtn.setEnabled(true);
                    tryAgainBtn.setText(R.string.registration_v3_continue);
                    tryAgainBtn.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    cdt.cancel();
                } else {
                    verifyV3WifiCredentialsDidUpdate();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // After a network failure the next tick retries.
                isRequestActive = false;
                Log.e(TAG, t.getMessage());
            }
        });
    }

    private void verificationProcess() {
        Log.e(TAG, "verificationProcess timeout = " + timeout);

        // A separate login whose reply is only logged. It is sent before the timeout and
        // registered checks, so every call makes it.
        GarageioAPI.login(Persist.getEmail(), Persist.getPassword()).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Response<LoginResponse> response, Retrofit retrofit) {
                Log.i(TAG, "verificationProcess Success = " + response.body().success);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.i(TAG, "verificationProcess onFailure = " + t.getMessage());
                t.printStackTrace();
            }
        });

        if (timeout) {
            return;
        }

        if (state.isRegistered()) {
            return;
        }

        String hardwareCode = "device";
        // A null blackboxCode is sent as "".
        String hardwareCodeToSend = state.blackboxCode != null ? state.blackboxCode : "";
        Call<BaseResponse> registrationVerification = GarageioAPI.registrationVerification(hardwareCode, hardwareCodeToSend);

        isRequestActive = true;

        registrationVerification.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                isRequestActive = false;
                // An unsuccessful reply is only logged; the next tick tries again.
                if (response.body() == null || !response.body().success) {
                    Log.e(TAG, "registrationVerification onResponse = "
                            + (response.body() != null ? response.body().message : null));
                    return;
                }

                // Code 402 shows the server message as an error and stops polling.
                if (response.body().code == 402) {
                    Log.e(TAG, "registrationVerification 402 = " + response.body().message);
                    onErrorRegister(response.body().message);
                    cdt.cancel();
                    return;
                }

                if (response.body().success) {
                    Log.e(TAG, "registrationVerification Connection verified = " + response.body().message);
                    subtitle.setText(R.string.registration_v3_verification_succeeded_title);
                    instruction.setText(R.string.registration_v3_verification_succeeded_text);
                    // Verified: stop polling, tell the host, then register.
                    cdt.cancel();
                    callback.onDeviceVerification(true);
                    registrationProcess();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                isRequestActive = false;
                Log.e(TAG, "verificationProcess ERROR= " + t.getMessage());
            }
        });
    }

    /**
     * Clears the host's registered and verified flags.
     */
    private void resetProgress() {
        callback.onDeviceRegistered(false);
        callback.onDeviceVerification(false);
    }
}
