/*
 * Collects a new user's name, email and password, creates the account with a registration request
 * and, if that works, logs in with the same credentials and moves setup on to the Wi-Fi tips
 * screen. onAttach takes the shared SetupState and the host activity as SetupStateChangeListener,
 * and onCreateView fills the fields from that state. The create button validates the input,
 * reports it to the listener, then chains registration and login as two asynchronous calls. Any
 * failure along the way re-enables the button and shows its message in errorMessage.
 */
package io.belvetia.ui.fragments.install;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.belvetia.KeyboardHelper;
import io.belvetia.R;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.persistence.Persist;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.LoginResponse;
import io.belvetia.service.response.RegisterUserResponse;
import io.belvetia.ui.SetupActivity;
import io.belvetia.util.EditTextUtil;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * First setup step for someone without an account: registers the user, logs in with the new
 * account, then goes on to the Wi-Fi tips.
 */
public class CreateAccountFragment extends Fragment {

    private static final String TAG = "CreateAccount";

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText passwordField;
    private TextView errorMessage;
    private Button createButton;

    /**
     * Setup state owned by SetupActivity; only read here, to prefill the fields.
     */
    private SetupState state;
    /**
     * The same activity object as the state's owner, held through the listener interface.
     */
    private SetupStateChangeListener callback;

    public static CreateAccountFragment newInstance() {
        return new CreateAccountFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SetupActivity, or this cast throws.
        SetupActivity activity = (SetupActivity) getActivity();
        state = activity.getState();
        callback = activity;
        // Reported on every attach, so coming back to this screen reports CREATE_ACCOUNT again.
        callback.onStepChanged(SetupStep.CREATE_ACCOUNT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_account, container, false);
        firstNameField = view.findViewById(R.id.first_name);
        lastNameField = view.findViewById(R.id.last_name);
        emailField = view.findViewById(R.id.email);
        passwordField = view.findViewById(R.id.password);
        errorMessage = view.findViewById(R.id.error_message);
        createButton = view.findViewById(R.id.create_button);

        // Values typed earlier come back from the saved state; the password is not kept there
        // once setup has finished.
        firstNameField.setText(state.firstName);
        lastNameField.setText(state.lastName);
        emailField.setText(state.email);
        // Hidden on each new view so an error from an earlier view is not shown again.
        errorMessage.setVisibility(View.GONE);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateButtonClicked();
            }
        });

        return view;
    }

    private void onCreateButtonClicked() {
        // All fields go back to their normal look first, so only the field failing this attempt
        // ends up marked.
        EditTextUtil.toNormalField(firstNameField);
        EditTextUtil.toNormalField(lastNameField);
        EditTextUtil.toNormalField(emailField);
        EditTextUtil.toNormalField(passwordField);
        errorMessage.setVisibility(View.GONE);

        // Names and email are trimmed but the password is not, so "  ab " is sent as typed; a
        // password of only spaces still fails the check below.
        final String first = firstNameField.getText().toString().trim();
        final String last = lastNameField.getText().toString().trim();
        final String email = emailField.getText().toString().trim();
        final String password = passwordField.getText().toString();

        // Checks run in field order and stop at the first failure, so with both names blank only
        // the first-name field is marked.
        if (first.length() == 0) {
            EditTextUtil.toErrorField(firstNameField);
            showError("First name is required.");
            return;
        }
        if (last.length() == 0) {
            EditTextUtil.toErrorField(lastNameField);
            showError("Last name is required.");
            return;
        }
        if (email.length() == 0) {
            EditTextUtil.toErrorField(emailField);
            showError(getString(R.string.login_email_empty));
            return;
        }
        if (password.trim().length() == 0) {
            EditTextUtil.toErrorField(passwordField);
            showError(getString(R.string.login_password_empty));
            return;
        }

        KeyboardHelper.dismissKeyboard(passwordField.getWindowToken());
        // The values are reported before the request starts, whether or not registration then
        // succeeds.
        callback.onAccountInfoChanged(first, last, email, password);

        // Disabled while the request runs, so only one account is created.
        createButton.setEnabled(false);
        GarageioAPI.registerUser(first, last, email, password).enqueue(new Callback<RegisterUserResponse>() {
            @Override
            public void onResponse(Response<RegisterUserResponse> response, Retrofit retrofit) {
                // Both an HTTP success and succeeded() in the body are needed; a successful
                // response whose body reports failure shows the body's message.
                if (response.isSuccess() && response.body().succeeded()) {
                    Log.i(TAG, "Account created");
                    // Login uses the trimmed email and the untrimmed password, the same values
                    // sent to registration.
                    login(email, password);
                } else {
                    // Error responses carry no parsed body, so the HTTP reason is shown then.
                    finishWithError(response.body() != null ? response.body().message : response.message());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                // The throwable's message is shown as is and may be null.
                finishWithError(t.getMessage());
            }
        });
    }

    /**
     * Logs in with the new account and stores the credentials as LoginFragment does, so the later
     * setup steps can register the controller for this user.
     */
    private void login(final String email, final String password) {
        GarageioAPI.login(email, password).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Response<LoginResponse> response, Retrofit retrofit) {
                // The reply can come after the screen was left.
                if (getView() == null) {
                    return;
                }
                // A successful response without a token counts as a failed login and falls through
                // to the generic error.
                if (response.isSuccess() && response.body().token() != null) {
                    // Every value is stored before the step change and screen switch below.
                    Persist.showOwnedDoors(true);
                    Persist.saveToken(response.body().token());
                    Persist.saveUserId(response.body().userid);
                    Persist.saveEmail(email);
                    Persist.savePassword(password);

                    callback.onStepChanged(SetupStep.WIFI_TIPS);
                    // commitAllowingStateLoss lets the switch run even if the reply arrives after
                    // the activity saved its state, at the cost of the transaction being lost if
                    // that state is restored; addToBackStack lets Back return here.
                    getParentFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, WifiTipsFragment.newInstance())
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {
                    // Unlike registration, the server's own message is not shown for a failed
                    // login; the generic login_error string is used.
                    finishWithError(getString(R.string.login_error));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                finishWithError(t.getMessage());
            }
        });
    }

    /**
     * The only place that re-enables the button; after a successful login it stays disabled
     * because this screen is replaced.
     */
    private void finishWithError(String message) {
        createButton.setEnabled(true);
        showError(message);
    }

    /**
     * Only the latest message is shown; each call replaces the previous text.
     */
    private void showError(String message) {
        errorMessage.setText(message);
        errorMessage.setVisibility(View.VISIBLE);
    }
}
