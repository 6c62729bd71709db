/*
 * Drives the last stage of controller setup: it polls the token status through blinkup and records
 * the controller code it reports. During first setup it then waits five seconds, logs the user in
 * again and registers the controller with GarageioAPI. Progress is kept in a SetupState loaded
 * from Persist, and each step change is saved back. This lets onCreate and onResume redraw a
 * screen already at REGISTER, FAIL_REGISTER or FAIL_CONNECTION without polling again. When
 * launched with isUpdating, step changes are not saved, registration is not started and Continue
 * leads to MainActivity instead of ConfigureActivity.
 */
package io.belvetia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarevel.blinkup.BlinkupController;
import com.drarevel.blinkup.TokenStatusCallback;

import io.belvetia.R;
import io.belvetia.persistence.Persist;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.LoginResponse;
import io.belvetia.service.response.RegisterBlackboxResponse;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ConnectionActivity extends AppCompatActivity {
    private static final String TAG = "ConnectionActivity";
    @BindView(R.id.title)
    TextView titleLabel;
    @BindView(R.id.busy_indicator)
    ProgressBar busyIndicator;
    @BindView(R.id.status_title)
    TextView statusTitle;
    @BindView(R.id.status_description)
    TextView statusDescription;
    @BindView(R.id.status_error)
    TextView statusError;
    @BindView(R.id.start_over_button)
    Button startOverButton;

    @BindView(R.id.continue_button)
    Button continueButton;
    @BindView(R.id.device_id)
    TextView deviceIdLabel;


    @BindView(R.id.again_button)
    Button checkAgainButton;
    @BindView(R.id.clear_button)
    Button clearButton;

    @BindView(R.id.try_again_button)
    Button tryAgainButton;

    private BlinkupController blinkup;
    /**
     * Used as both the length and the tick interval of the registration timer, in milliseconds, so
     * loginUser starts about 5 seconds after startRegistration.
     */
    private final int DELAY_REGISTRATION = 5000;
    /**
     * Set when Clear is tapped; the next onResume sees it, skips one token status poll and resets
     * it to false.
     */
    private boolean isClearing = false;
    /**
     * True only when the launching intent carried isUpdating=true; then step changes are not
     * saved, Back works and success leads to MainActivity.
     */
    private boolean isUpdating = false;
    /**
     * Text shown after a successful connection in update mode; built from two string resources
     * unless the intent supplies successDescription.
     */
    private String successDescription;
    /**
     * Setup progress loaded in onCreate; the step, the controller code and the device id written
     * here are all saved through Persist.
     */
    private SetupState state;
    /**
     * Receives the outcome of blinkup.getTokenStatus; every failure path, including a success
     * payload with a missing field, ends in onErrorConnection.
     */
    private final TokenStatusCallback callback = new TokenStatusCallback() {
        @Override
        public void onSuccess(JSONObject status) {
            try {
                // Fail early if the status lacks the plan or agent fields
                status.getString("plan_id");
                status.getString("agent_url");
                // The trimmed impee_id becomes state.blackboxCode, which registerBlackbox later
                // sends.
                String receivedControllerCode = status.getString("impee_id");
                if (receivedControllerCode != null) {
                    receivedControllerCode = receivedControllerCode.trim();
                    Log.e(TAG, "Received Controller Code = " + receivedControllerCode + " (" + status.getString("impee_id") + ")");
                    deviceIdLabel.setText(ConnectionActivity.this.getString(R.string.registration_v3_device_id) + " " + receivedControllerCode);
                    deviceIdLabel.setVisibility(View.VISIBLE);
                    state.blackboxCode = receivedControllerCode;
                    // Persisted here, before any step change, so a later Persist.getSetupState
                    // returns the received code.
                    Persist.saveSetupState(state);
                    onConnectionSucceed();
                }
            } catch (JSONException e) {
                // Routed to this callback's own onError, so a missing field is handled the same
                // way as a connection error.
                onError(e.getMessage());
            }
        }

        @Override
        public void onError(String error) {
            onErrorConnection();
        }

        @Override
        public void onTimeout() {
            onErrorConnection();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_connection);
        ButterKnife.bind(this);

        this.blinkup = BlinkupController.getInstance();
        successDescription = getString(R.string.setup_connection_done) + " " + getString(R.string.setup_connection_continue_process);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String title = extras.getString("title");
            if (title != null) {
                titleLabel.setText(title);
            }

            String description = extras.getString("successDescription");
            if (description != null) {
                successDescription = description;
            }

            // isUpdating only changes when the extra is true, so a missing extra keeps the default
            // false.
            if (extras.getBoolean("isUpdating")) {
                isUpdating = extras.getBoolean("isUpdating");
            }
        }

        state = Persist.getSetupState();

        // checkStateStep reads state, so it must run after the load above.
        if (checkStateStep()) {
            return;
        }

        onSetupStepChange(SetupStep.CHECK_CONNECTION);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (checkStateStep()) {
            return;
        }

        if (!isClearing) {
            busyIndicator.setVisibility(View.VISIBLE);
            blinkup.getTokenStatus(callback);
            // Hides every action button and the error line while the poll is pending.
            resetUi();
        } else {
            isClearing = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (state != null && (state.getCurrentStep() == SetupStep.FAIL_REGISTER || state.getCurrentStep() == SetupStep.FAIL_CONNECTION)) {
            return;
        }

        busyIndicator.setVisibility(View.GONE);
        statusTitle.setText(getString(R.string.setup_connection_verify));
        blinkup.cancelTokenStatusPolling();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        if (isUpdating) {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.continue_button)
    void onContinueButtonClicked() {
        continueButton.setEnabled(false);
        if (!isUpdating) {
            finish();

            Intent intent = new Intent(this, ConfigureActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finishAffinity();
        }
    }

    @OnClick(R.id.again_button)
    void checkAgainButtonClicked() {
        onSetupStepChange(SetupStep.CHECK_CONNECTION);
        resetUi();
        busyIndicator.setVisibility(View.VISIBLE);
        blinkup.getTokenStatus(callback);
        statusDescription.setText(getString(R.string.setup_connection_checking_controller));
    }

    @OnClick(R.id.start_over_button)
    void onStartOverButtonClicked() {

        Log.e(TAG, "onStartOverButtonClicked");

        // In update mode this reaches super.onBackPressed, since onBackPressed only passes through
        // while isUpdating is true.
        if (isUpdating) {
            onBackPressed();
            return;
        }

        // Saved before SetupActivity starts; this activity is not finished here.
        onSetupStepChange(SetupStep.PREPARE_WIFI);

        startActivity(new Intent(this, SetupActivity.class));
    }

    @OnClick(R.id.clear_button)
    void onClearButtonClicked() {
        // Set before clearDevice so the following onResume skips its poll.
        isClearing = true;
        blinkup.clearDevice(this);
    }

    @OnClick(R.id.try_again_button)
    void onTryAgainButtonClicked() {
        busyIndicator.setVisibility(View.VISIBLE);
        resetUi();
        loginUser();
    }

    /**
     * Sets and persists the current step; in update mode the saved state is left untouched.
     */
    private void onSetupStepChange(SetupStep newSetupStep) {
        if (isUpdating) {
            return;
        }

        state.setCurrentStep(newSetupStep);

        Persist.saveSetupState(state);
    }

    /**
     * Redraws the screen for a step that needs no polling and returns true in that case. REGISTER
     * shows success, FAIL_REGISTER shows the registration failure with no error text, and
     * FAIL_CONNECTION shows the connection failure. Any other step returns false, and the caller
     * goes on to poll.
     */
    private boolean checkStateStep() {
        if (state.getCurrentStep() == SetupStep.REGISTER) {
            onRegisterSucceed();
            return true;
        } else if (state.getCurrentStep() == SetupStep.FAIL_REGISTER) {
            onErrorRegister(null);
            return true;
        } else if (state.getCurrentStep() == SetupStep.FAIL_CONNECTION) {
            onErrorConnection();
            return true;
        }

        return false;
    }

    /**
     * Leaves statusDescription unchanged; only the title is reset.
     */
    private void resetUi() {
        startOverButton.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);

        checkAgainButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.GONE);

        statusError.setVisibility(View.GONE);

        statusTitle.setText(getString(R.string.setup_connection_verify));
    }

    /**
     * Shows the registering message with only the busy indicator visible, then calls loginUser
     * when the timer ends, which in turn leads to registerBlackbox.
     */
    private void startRegistration() {
        Log.d(TAG, "startRegistration");

        statusTitle.setText(getResources().getString(R.string.setup_connection_register_box_title));
        statusDescription.setText(getResources().getString(R.string.setup_connection_register_box_description));
        statusError.setVisibility(View.GONE);
        busyIndicator.setVisibility(View.VISIBLE);

        clearButton.setVisibility(View.GONE);
        checkAgainButton.setVisibility(View.GONE);
        startOverButton.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.GONE);

        // Duration and interval are both DELAY_REGISTRATION, so onTick only logs and onFinish
        // fires after about 5000 ms.
        CountDownTimer registryTimer = new CountDownTimer(DELAY_REGISTRATION, DELAY_REGISTRATION) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "onTick: ");
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish: Countdown");
                loginUser();
            }
        };
        registryTimer.start();
    }

    /**
     * In update mode the screen shows successDescription and Continue at once; otherwise
     * registration begins.
     */
    private void onConnectionSucceed() {
        if (isUpdating) {
            statusTitle.setText(getResources().getString(R.string.setup_connection_register_box_updating_title));
            statusDescription.setText(successDescription);
            statusError.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            checkAgainButton.setVisibility(View.GONE);
            startOverButton.setVisibility(View.GONE);
            tryAgainButton.setVisibility(View.GONE);
            busyIndicator.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
        } else {
            startRegistration();
        }
    }

    /**
     * Also called from checkStateStep to redraw a saved REGISTER step; setting the step again
     * there has no further effect.
     */
    private void onRegisterSucceed() {
        onSetupStepChange(SetupStep.REGISTER);
        statusTitle.setText(getResources().getString(R.string.setup_connection_register_box_succeed_title));
        statusDescription.setText(getResources().getString(R.string.setup_connection_register_box_succeed_description));
        busyIndicator.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        checkAgainButton.setVisibility(View.GONE);
        startOverButton.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.GONE);
        continueButton.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves Continue as it is and shows Clear, Start over and Check again. Try again is hidden
     * because its handler retries registration, not the connection.
     */
    private void onErrorConnection() {
        onSetupStepChange(SetupStep.FAIL_CONNECTION);
        busyIndicator.setVisibility(View.GONE);
        statusTitle.setText(R.string.setup_connection_connect_box_fail_title);
        statusDescription.setText(R.string.setup_connection_connect_box_fail_description);

        tryAgainButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
        startOverButton.setVisibility(View.VISIBLE);
        checkAgainButton.setVisibility(View.VISIBLE);
    }

    /**
     * errorMessage is shown only when not null; callers pass the server's message when the
     * response body has one, and null otherwise. Start over and Try again are the only buttons
     * left visible.
     */
    private void onErrorRegister(String errorMessage) {
        onSetupStepChange(SetupStep.FAIL_REGISTER);
        statusTitle.setText(R.string.setup_connection_register_box_fail_title);
        statusDescription.setText(R.string.setup_connection_register_box_fail_description);
        if (errorMessage != null) {
            statusError.setVisibility(View.VISIBLE);
            statusError.setText(errorMessage);
        }
        busyIndicator.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        checkAgainButton.setVisibility(View.GONE);
        startOverButton.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.VISIBLE);
    }

    private void registerBlackbox() {
        // Sends the controller code saved by the status callback; success needs both an HTTP
        // success and body().succeeded().
        GarageioAPI.registerBlackbox(state.blackboxCode).enqueue(new Callback<RegisterBlackboxResponse>() {
            @Override
            public void onResponse(Response<RegisterBlackboxResponse> response, Retrofit retrofit) {
                if (response.isSuccess() && response.body().succeeded()) {
                    Log.i(TAG, "Controller registration has succeeded");
                    // The device id from the response is saved with the state before the success
                    // screen is drawn.
                    state.deviceId = response.body().device().getId();
                    Persist.saveSetupState(state);
                    onRegisterSucceed();
                } else {
                    // A failing response may have no body, so the message is read only when one is
                    // present.
                    onErrorRegister(response.body() != null ? response.body().message : null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                Log.e(TAG, "Could not register Controller.");
                onErrorRegister(null);
            }
        });
    }

    private void loginUser() {
        // Logs in again with the stored email and password, and a non-null token is saved before
        // registerBlackbox is called. Any failure, including a missing token, ends in
        // onErrorRegister with no message.
        GarageioAPI.login(Persist.getEmail(), Persist.getPassword()).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Response<LoginResponse> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    Log.e(TAG, "Refreshed token");
                    if (response.body().token() != null) {
                        Persist.showOwnedDoors(true);
                        Persist.saveToken(response.body().token());
                        registerBlackbox();
                    } else {
                        Log.e(TAG, "Token was null");
                        onErrorRegister(null);
                    }
                } else {
                    Log.e(TAG, response.code() + " " + response.message());
                    onErrorRegister(null);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                onErrorRegister(null);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return false;
    }
}
