/*
 * Asks for the password of the Wi-Fi network already stored in the SetupState that belongs to the
 * hosting SetupActivity. The activity must also implement SetupStateChangeListener. Text typed in
 * either the masked field or the plain field is copied into mPasswordStr, and the show/hide toggle
 * swaps which field is visible, carrying the text across. Continue reports the credentials to the
 * listener, then sends the network name, state.wifiPassword and the security type through V3iAPI
 * asynchronously. A 204 reply unbinds the process network and opens RegistrationV3Fragment, a
 * failure shows a dialog leading to WifiTipsV3Fragment, and any other code only restores the
 * button.
 */
package io.belvetia.ui.fragments.install;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import io.belvetia.R;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.service.V3iAPI;
import io.belvetia.ui.SetupActivity;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class WifiCredentialsV3Fragment extends Fragment {

    /**
     * The hosting activity viewed as a listener, set in onAttach before any click can use it.
     */
    private SetupStateChangeListener callback;
    private SetupState state;
    /**
     * Latest text from whichever password field changed last. It stays null until the first edit,
     * so Continue does nothing before the user types.
     */
    private CharSequence mPasswordStr;

    @BindView(R.id.show_password_button)
    TextView showPassword;

    @BindView(R.id.wifi_instruction)
    TextView wifiInstruction;

    /**
     * True while the masked field is the visible one.
     */
    private boolean hidden = true;


    @BindView(R.id.continue_button)
    Button continueButton;

    @BindView(R.id.wifi_credentials_v3_password_field)
    EditText passwordField;

    @BindView(R.id.wifi_credentials_v3_plain_text)
    EditText passwordPlainText;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    private OnBackPressedCallback pressCallback;

    private Unbinder unbinder;

    /**
     * Set while a request is outstanding, and cleared on each response and failure path, including
     * the paths where the view is gone.
     */
    private boolean sending = false;

    private String TAG = "WifiCredentialsV3Fragment";

    public static WifiCredentialsV3Fragment newInstance() {
        return new WifiCredentialsV3Fragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // state is read from the activity before the listener cast. The cast inside the try is
        // rethrown with a message naming the activity.
        final SetupActivity setupActivity = (SetupActivity) getActivity();
        state = setupActivity.getState();

        try {
            callback = (SetupStateChangeListener) setupActivity;
            // Tells the activity that setup is now at the WIFI_CREDENTIALS_V3 step.
            setupActivity.onStepChanged(SetupStep.WIFI_CREDENTIALS_V3);
        } catch (ClassCastException e) {
            throw new ClassCastException(setupActivity.toString()
                    + " must implement SetupStateChangeListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_credentials_v3, container, false);
        // The Unbinder is kept so that onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initUi needs both the bound views and the state captured in onAttach.
        initUi();
    }

    @OnTextChanged(R.id.wifi_credentials_v3_password_field)
    void OnPasswordTextChanged(CharSequence s) {
        mPasswordStr = s;
    }

    @OnTextChanged(R.id.wifi_credentials_v3_plain_text)
    void onPlainTextChanged(CharSequence s) {
        mPasswordStr = s;
    }

    @OnClick(R.id.continue_button)
    void onContinueButtonClicked() {
        Log.e(TAG, "onContinueButtonClicked");
        hideKeyboardFrom(requireContext(), requireView());
        // Only null blocks sending. A field that was cleared gives an empty sequence, not null, so
        // the request still goes out.
        if (mPasswordStr == null) return;
        sending = true;
        continueButton.setEnabled(false);
        continueButton.setBackgroundResource(R.color.buttonDisabled);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        // The listener receives the typed text, but the request below reads state.wifiPassword,
        // not mPasswordStr.
        callback.onWifiCredentialsChanged(state.wifiName, mPasswordStr.toString(), state.wifiSecurity);
        // An empty stored password is sent as a single space, so "" becomes " ".
        String password = (state.wifiPassword.equals("")) ? " " : state.wifiPassword;
        V3iAPI apiManager = new V3iAPI();
        Call<String> call = apiManager.sendNetworkInfo(state.wifiName, password, state.wifiSecurity);
        // The callbacks run later and may arrive after the view is destroyed. That is why both of
        // them check getView() and, when it is null, only clear sending.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response, Retrofit retrofit) {
                Log.e(TAG, "onContinueButtonClicked onResponse CODE = " + response.code());
                if (getView() == null) { sending = false; return; }
                // Only 204 counts as success. Any other code re-enables the button, restores its
                // look and hides the progress bar.
                if (response.code() == 204) {
                    continueButton.setEnabled(true);
                    continueButton.setBackgroundResource(R.drawable.blue_button);
                    progressBar.setVisibility(ProgressBar.GONE);
                    sending = false;
                    try {
                        // bindProcessToNetwork exists from API 23. Passing null clears any
                        // process-wide network binding before the activity's network callback nc
                        // is unregistered. A failure here is logged, and navigation still goes
                        // ahead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((SetupActivity) getActivity()).connectivityManager.bindProcessToNetwork(null);
                        }
                        ((SetupActivity) getActivity()).connectivityManager.unregisterNetworkCallback(((SetupActivity) getActivity()).nc);
                    } catch(Exception e) {
                        Log.w(TAG, e.getMessage());
                    }

                    // Replaces fragment_container with the registration step and keeps this step
                    // on the back stack.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, RegistrationV3Fragment.newInstance())
                            .addToBackStack(null)
                            .commit();
                } else {
                    continueButton.setEnabled(true);
                    continueButton.setBackgroundResource(R.drawable.blue_button);
                    progressBar.setVisibility(ProgressBar.GONE);
                    sending = false;
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "onFailure = " + t.getMessage());
                if (getView() == null) { sending = false; return; }
                continueButton.setEnabled(true);
                continueButton.setBackgroundResource(R.drawable.blue_button);
                progressBar.setVisibility(ProgressBar.GONE);
                sending = false;
                // The error dialog's button replaces fragment_container with WifiTipsV3Fragment
                // and puts the transaction on the back stack.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.wifi_credentials_v3_error_title)
                        .setMessage(R.string.wifi_credentials_v3_error_message)
                        .setPositiveButton(R.string.wifi_Credentials_v3_error_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requireFragmentManager().beginTransaction()
                                        .replace(R.id.fragment_container, WifiTipsV3Fragment.newInstance())
                                        .addToBackStack(null)
                                        .commit();
                            }
                        });
                builder.create();
                builder.show();
            }
        });
    }

    private void initUi() {
        // A null name becomes "" so that escapeHtml has a string and NETNAME is replaced with an
        // empty bold span.
        if (state.wifiName == null) state.wifiName = "";
        // The NETNAME placeholder in the layout text becomes the escaped network name in bold, so
        // a name like "A&B" shows as text rather than as markup.
        String instruction = wifiInstruction.getText().toString().replace("NETNAME","<b>" + Html.escapeHtml(state.wifiName) + "</b>");
        wifiInstruction.setText(Html.fromHtml(instruction));

        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch copies mPasswordStr into the field it reveals. setText fires that
                // field's watcher, which writes the same text back into mPasswordStr, so both
                // fields stay in step.
                if (hidden) {
                    showPassword.setText(R.string.wifi_credentials_v3_hide);
                    passwordField.setVisibility(EditText.INVISIBLE);
                    passwordPlainText.setText(mPasswordStr);
                    passwordPlainText.setVisibility(EditText.VISIBLE);
                } else {
                    showPassword.setText(R.string.wifi_Credentials_v3_show_password);
                    passwordField.setVisibility(EditText.VISIBLE);
                    passwordField.setText(mPasswordStr);
                    passwordPlainText.setVisibility(EditText.INVISIBLE);
                }
                hidden = !hidden;
            }
        });

        pressCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (sending) return;
            }
        };
    }

    /** hide Keyboard - soft kb **/
    private static void hideKeyboardFrom(Context context, View view) {
        // Hides the soft keyboard through the window token of the given view, with no flags.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and the listeners registered by the binding class.
        unbinder.unbind();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }
}
