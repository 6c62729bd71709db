/*
 * Runs a four-box PIN pad in one of two modes, fixed in onCreate from persisted data: checking an
 * existing PIN, or setting a new one by typing it twice. Each box's after-text-changed callback
 * moves focus forward when a digit arrives. The fourth box triggers gatherDigits, which joins the
 * boxes and decides between success, failure and asking for confirmation. Results go to the host
 * through onPinCodeEnteredListener, to another app when the integration flag is set, or, in set
 * mode, to PinSavedFragment through the save button. View fields are valid only between the bind
 * in onCreateView and the unbind in onDestroyView.
 */
package io.belvetia.ui.fragments.pin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import io.belvetia.R;
import io.belvetia.listeners.BackspaceListener;
import io.belvetia.listeners.OnPinCodeEnteredListener;
import io.belvetia.persistence.Persist;
import io.belvetia.ui.custom.PinCodeEditText;
import io.belvetia.util.AppUtil;
import io.belvetia.util.StringUtil;

public class PinEntryFragment extends Fragment {

    private static final String TAG = "PinEntry";

    /**
     * Argument keys read back in onCreate; keeping the values in the arguments Bundle lets them
     * survive fragment recreation.
     */
    private static final String FROM_ALEXA_INTEGRATION = "from_alexa";
    private static final String BACK_STACK_ID = "back_stack_id";

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.instructions)
    TextView instructions;
    @BindView(R.id.save_button)
    Button saveButton;
    @BindView(R.id.close_button)
    Button closeButton;
    @BindView(R.id.digit1)
    PinCodeEditText digit1;
    @BindView(R.id.digit2)
    PinCodeEditText digit2;
    @BindView(R.id.digit3)
    PinCodeEditText digit3;
    @BindView(R.id.digit4)
    PinCodeEditText digit4;

    private boolean fromAlexaIntegration = false;
    /**
     * Changed only through updateButton; save clicks are ignored while it is false, so in set mode
     * saving waits until both entries match.
     */
    private boolean buttonEnabled = false;
    /**
     * Chosen once in onCreate: true means verify against currentPinCode, false means set a new
     * PIN.
     */
    private boolean hasPin = false;
    /**
     * Counts mismatches against the stored PIN. It is not reset on resume, so the limit of three
     * applies for the life of this fragment.
     */
    private int failedAttempts = 0;

    private String currentPinCode;
    private String pinCode;
    /**
     * First entry in set mode. It stays null until that entry is made and is kept across
     * mismatched confirmations, so each retry is compared with it.
     */
    private String confirmPinCode;
    private String backStackId;
    private Unbinder unbinder;

    public static PinEntryFragment newInstance(String backStackId, boolean fromAlexaIntegration) {
        PinEntryFragment fragment = new PinEntryFragment();

        Bundle args = new Bundle();
        args.putBoolean(FROM_ALEXA_INTEGRATION, fromAlexaIntegration);
        args.putString(BACK_STACK_ID, backStackId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Set by the host after creation. When it is null, success and failure only log an error and
     * the reset request is skipped.
     */
    public OnPinCodeEnteredListener onPinCodeEnteredListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            fromAlexaIntegration = getArguments().getBoolean(FROM_ALEXA_INTEGRATION);
            backStackId = getArguments().getString(BACK_STACK_ID);
        }

        // Read once, so a PIN stored elsewhere while this fragment lives does not change its mode.
        hasPin = Persist.hasPin();
        currentPinCode = Persist.getPin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_code, container, false);

        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUi();
    }

    @OnClick(R.id.close_button)
    void onCloseButtonClicked() {
        // Reachable only in set mode, because verify mode hides this button.
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.save_button)
    void onSaveButtonClicked() {
        // Without this guard the visible but gray save button could open the saved view before a
        // confirmed PIN exists.
        if (buttonEnabled) {
            hideKeyboard();
            goToSavedView();
        }
    }

    @OnTextChanged(value = R.id.digit1, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onFirstDigitChanged(CharSequence text) {
        // The length check keeps the empty text written by clearAllDigits from moving focus;
        // non-numeric input leaves focus where it is.
        if (text.length() > 0 && StringUtil.isNumeric(text.toString())) {
            digit2.requestFocus();
        }
    }

    @OnTextChanged(value = R.id.digit2, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onSecondDigitChanged(CharSequence text) {
        if (text.length() > 0 && StringUtil.isNumeric(text.toString())) {
            digit3.requestFocus();
        }
    }

    @OnTextChanged(value = R.id.digit3, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onThirdDigitChanged(CharSequence text) {
        if (text.length() > 0 && StringUtil.isNumeric(text.toString())) {
            digit4.requestFocus();
        }
    }

    @OnTextChanged(value = R.id.digit4, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onFourthDigitChanged(CharSequence text) {
        // Only a numeric digit in the last box completes the PIN. Clearing this box fires the
        // callback too, but the length check ignores it, so clearAllDigits never re-enters
        // gatherDigits.
        if (text.length() > 0 && StringUtil.isNumeric(text.toString())) {
            gatherDigits();
        }
    }

    private void initUi() {
        // Runs from onActivityCreated, after the view exists, so getView() in showKeyboard returns
        // the inflated layout.
        digit1.requestFocus();
        showKeyboard();

        Resources resources = getActivity().getResources();
        // Verify mode hides both buttons, so leaving it goes through the listener. Set mode shows
        // close and a save button that starts gray through updateButton(false).
        if (hasPin) {
            title.setText(resources.getString(R.string.pin_code_title_enter));
            closeButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);

            if (fromAlexaIntegration) {
                instructions.setText(resources.getString(R.string.pin_code_instructions_enter_alexa));
            } else {
                instructions.setText(resources.getString(R.string.pin_code_instructions_enter));
            }
        } else {
            title.setText(resources.getString(R.string.pin_code_title_set));
            closeButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);

            if (fromAlexaIntegration) {
                instructions.setText(resources.getString(R.string.pin_code_instructions_set_alexa));
            } else {
                instructions.setText(resources.getString(R.string.pin_code_instructions_set));
            }
        }

        updateButton(false);
        // Backspace in boxes two to four moves focus back one box. The first box has no earlier
        // box, so it gets no listener.
        digit2.setBackspaceListener(new BackspaceListener() {
            @Override
            public void onBackspacePressed() {
                digit1.requestFocus();
            }
        });
        digit3.setBackspaceListener(new BackspaceListener() {
            @Override
            public void onBackspacePressed() {
                digit2.requestFocus();
            }
        });
        digit4.setBackspaceListener(new BackspaceListener() {
            @Override
            public void onBackspacePressed() {
                digit3.requestFocus();
            }
        });
    }

    private void gatherDigits() {
        pinCode = digit1.getText().toString()
                + digit2.getText().toString()
                + digit3.getText().toString()
                + digit4.getText().toString();

        if (hasPin) {
            if (currentPinCode.equalsIgnoreCase(pinCode)) {
                // success
                if (fromAlexaIntegration) {
                    hideKeyboard();
                    clearAllDigits();
                    // Opens another app by its package name; on this path the listener is not told
                    // of the success.
                    AppUtil.openApp(getActivity(), "com.amazon.dee.app");
                } else {
                    hideKeyboard();
                    pinCode = null;
                    clearAllDigits();
                    if (onPinCodeEnteredListener != null) {
                        onPinCodeEnteredListener.onPinCodeSuccess();
                    } else {
                        Log.e(TAG, "You need to implement OnPinCodeEnteredListener to handle callbacks");
                    }
                }
            } else {
                // failure
                if (onPinCodeEnteredListener != null) {
                    onPinCodeEnteredListener.onPinCodeFailed();
                } else {
                    Log.e(TAG, "You need to implement OnPinCodeEnteredListener to handle callbacks");
                }

                instructions.setText(getString(R.string.pin_code_incorrect));

                // Worked count: wrong entries one and two set it to 1 and 2 and clear the boxes
                // for a retry. The third sets it to 3, keeps the digits, shows the long toast and
                // asks the listener to reset with backStackId.
                failedAttempts++;

                if (failedAttempts < 3) {
                    pinCode = null;
                    clearAllDigits();
                } else {
                    Toast.makeText(getContext(), getString(R.string.pin_code_failed_attemps), Toast.LENGTH_LONG).show();
                    if (onPinCodeEnteredListener != null) {
                        onPinCodeEnteredListener.onPinNeedsReset(backStackId);
                    }
                }
            }
        } else {
            // Set-mode trace: entering 1234 stores it here and asks again. A second 1234 matches
            // and enables save, while 1243 shows the mismatch text and clears the boxes with
            // confirmPinCode still 1234.
            if (confirmPinCode == null) {
                confirmPinCode = pinCode;
                pinCode = null;
                requestPinConfirmation();
            } else {
                if (pinCode.equalsIgnoreCase(confirmPinCode)) {
                    hideKeyboard();

                    updateButton(true);
                } else {
                    instructions.setText(getString(R.string.pin_code_not_match));
                    pinCode = null;
                    clearAllDigits();
                }
            }
        }
    }

    private void requestPinConfirmation() {
        Resources resources = getActivity().getResources();

        instructions.setText(resources.getString(R.string.pin_code_instructions_confirm));
        clearAllDigits();
    }

    /**
     * Clears boxes one to four in order, then puts focus back on the first box so the next entry
     * starts there.
     */
    private void clearAllDigits() {
        digit1.setText("");
        digit2.setText("");
        digit3.setText("");
        digit4.setText("");
        digit1.requestFocus();
    }

    /**
     * Records the flag that gates onSaveButtonClicked and switches the save button between the
     * blue and gray drawables to match it.
     */
    private void updateButton(boolean buttonEnabled) {
        this.buttonEnabled = buttonEnabled;

        Resources resources = getActivity().getResources();
        if (buttonEnabled) {
            saveButton.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.blue_button, null));
        } else {
            saveButton.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.gray_button, null));
        }

    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getView(), InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Takes the window token from the activity's focused view, so some view, normally a digit
        // box, must hold focus when this runs.
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    private void goToSavedView() {
        // Replaces this fragment in R.id.container without adding to the back stack.
        // confirmPinCode equals the second entry here, because save is only enabled after a match.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, PinSavedFragment.newInstance(confirmPinCode,
                        backStackId,
                        fromAlexaIntegration))
                .commit();
    }
}
