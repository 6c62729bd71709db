/*
 * Re-checks the account password so that the user can set a new PIN. The user types a password,
 * and login sends it with the stored email through GarageioAPI. If the reply succeeds and carries
 * a token, the fragment stores the token and password, saves a null PIN, and replaces itself with
 * PinEntryFragment, passing on the same back-stack id. The inProgress flag stops a second request
 * from starting while one is pending. Both callbacks check getView() because they can run after
 * the view is gone. ButterKnife binds the views in onCreateView before initUi runs, and initUi and
 * the click handlers depend on that order.
 */
package io.belvetia.ui.fragments.pin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.KeyboardHelper;
import io.belvetia.R;
import io.belvetia.persistence.Persist;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.LoginResponse;
import io.belvetia.util.EditTextUtil;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PinResetFragment extends Fragment {

    /**
     * Argument key that newInstance writes the back-stack id under and onCreate reads it back
     * from.
     */
    private static final String BACK_STACK_ID = "back_stack_id";
    /**
     * Stays null if the fragment was created without arguments; it is passed unchanged to
     * PinEntryFragment after a successful login.
     */
    private String backStackId = null;
    private static final String TAG = "PinReset";

    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.error_message) TextView errorMessage;
    @BindView(R.id.login_button) Button loginButton;

    /**
     * Set when a request is enqueued and cleared in either callback; a tap while it is set only
     * resets the field and error line and starts no request.
     */
    private boolean inProgress = false;
    private int numAttempts = 0;

    /**
     * The id goes into the arguments Bundle rather than a constructor parameter so that it is
     * still there when the system recreates the fragment.
     */
    public static PinResetFragment newInstance(String backStackId) {
        PinResetFragment fragment = new PinResetFragment();
        Bundle args = new Bundle();
        args.putString(BACK_STACK_ID, backStackId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            backStackId = getArguments().getString(BACK_STACK_ID);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_pin_code_reset, container, false);
        // Binding has to happen before initUi, which uses errorMessage and password.
        ButterKnife.bind(this, view);
        initUi();
        return view;
    }

    @OnClick(R.id.close_button) void onCloseButtonClicked() {
        // Pops only the top back-stack entry, which returns to the screen that pushed this one.
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.login_button) void onLoginButtonClicked() {
        // Passes the EditText rather than its text so that the success callback can read the
        // password again when it saves it.
        login(Persist.getEmail(), password);
    }

    private void initUi() {
        // Each time the view is created, the error line starts hidden, the keyboard is opened and
        // focus goes to the password field.
        numAttempts = 0;
        errorMessage.setVisibility(View.GONE);
        showKeyboard(getActivity());
        password.requestFocus();
    }


    private void showError(String error) {
        errorMessage.setText(error);
        errorMessage.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        errorMessage.setVisibility(View.GONE);
    }

    private void login(String email, final EditText password) {
        // Clears any earlier error state first, so that only the outcome of this tap is shown.
        EditTextUtil.toNormalField(password);
        hideError();

        // Input that is empty or only spaces, e.g. "   ", trims to length 0 and is rejected
        // locally without a network call.
        if (password.getText().toString().trim().length() == 0) {
            EditTextUtil.toErrorField(password);
            showError(getString(R.string.pin_code_enter_password));
        } else if (!inProgress) {
            inProgress = true;
            // The label shows the verify string while the request runs; both callbacks set it back
            // to the submit string.
            loginButton.setText(getString(R.string.pin_code_verify));
            Log.d("Login", "Logging in...");
            KeyboardHelper.dismissKeyboard(password.getWindowToken());

            GarageioAPI.login(email, password.getText().toString())
                       .enqueue(new Callback<LoginResponse>() {
                           @Override
                           public void onResponse(Response<LoginResponse> response,
                                                  Retrofit retrofit) {
                               // Cleared before the view check so that a later attempt can still
                               // start if this reply arrives after the view was destroyed.
                               inProgress = false;
                               // The reply can come after the screen was left or rotated.
                               if (getView() == null) {
                                   return;
                               }
                               loginButton.setText(getString(R.string.pin_code_submit));
                               if (response.isSuccess()) {
                                   Log.i(TAG, "Verification success");
                                   // A successful HTTP reply without a token is still reported as
                                   // an incorrect password.
                                   if (response.body().token() != null) {
                                       Persist.saveToken(response.body().token());
                                       Persist.savePassword(password.getText().toString());
                                       // Saving a null PIN after the new token and password means
                                       // the user must choose a PIN again on PinEntryFragment.
                                       Persist.savePin(null);
                                       // commitAllowingStateLoss is used because the reply can
                                       // arrive after the activity has saved its state, and a
                                       // plain commit would throw there.
                                       getFragmentManager().beginTransaction()
                                                           .replace(R.id.container,
                                                                    PinEntryFragment.newInstance(
                                                                            backStackId, false))
                                                           .commitAllowingStateLoss();
                                   } else {
                                       Log.e(TAG, "Token was null");
                                       showError(getString(R.string.pin_code_incorrect_password));
                                   }
                               } else {
                                   Log.e(TAG, response.code() + " " + response.message());
                                   // For non-2xx replies, the HTTP status message is shown to the
                                   // user as it is.
                                   showError(response.message());
                               }
                           }

                           @Override public void onFailure(Throwable t) {
                               inProgress = false;
                               if (getView() == null) {
                                   return;
                               }
                               loginButton.setText(getString(R.string.pin_code_submit));
                               t.printStackTrace();
                               // Network or conversion failures arrive here and show one generic
                               // message.
                               showError(getString(R.string.pin_code_unknown_error));
                           }
                       });
        }
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current keyboard state, forcing the keyboard open when it is
        // hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


    public static void hideKeyboard(Context context) {
        // Any exception, such as a context that is not an AppCompatActivity, is caught and printed
        // rather than thrown.
        try {
            ((AppCompatActivity) context).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (((AppCompatActivity) context).getCurrentFocus() != null
                    && ((AppCompatActivity) context).getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        ((AppCompatActivity) context).getCurrentFocus().getWindowToken(),
                        0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
