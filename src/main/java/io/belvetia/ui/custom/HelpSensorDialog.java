/*
 * Asks the user about a sensor, then collects a sensor code and reports the result through
 * UpdateSensorListener. ButterKnife binds the fields and routes the button clicks and text changes
 * to the annotated methods. isValid both checks a code and shows the matching error, and it serves
 * both the live text check and the submit. Every path that reports to the listener then dismisses,
 * whether or not a listener is set.
 */
package io.belvetia.ui.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import io.belvetia.R;

/**
 * Two-step dialog. The question panel comes first, and its button (buttonOk) swaps it for the code
 * entry panel. A code goes to the listener only when it is exactly 12 hex digits.
 */
public class HelpSensorDialog extends DialogFragment {

    /**
     * This is null when the no-argument constructor is used. That is also the constructor the
     * system uses to recreate the fragment, so after recreation every action only dismisses.
     */
    private final UpdateSensorListener mListener;

    @BindView(R.id.textVieErrorMessage_UpdateSensorDialog) TextView textViewErrorMessage;
    @BindView(R.id.editTextSensorCode_UpdateSensorDialog) TextView editTextCode;
    @BindView(R.id.constraintLayoutQuestion_UpdateSensorDialog) ConstraintLayout constraintLayoutQuestion;
    @BindView(R.id.constraintLayoutEnterCode_UpdateSensorDialog) ConstraintLayout constraintLayoutEnterCode;

    public HelpSensorDialog() {
        this(null);
    }

    public HelpSensorDialog(UpdateSensorListener listener) {
        mListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // This is done in onResume because the dialog's window exists by then; the width fills the
        // screen and the height fits the content.
        window.setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_help_sensor_dialog, container, false);
        // Outside taps are ignored, but the dialog stays cancelable, so back can still close it
        // without calling the listener.
        getDialog().setCanceledOnTouchOutside(false);
        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick(R.id.buttonTryAgain_UpdateSensorDialog)
    public void tryAgainButtonClicked(View view) {
        tryAgain();
    }

    @OnClick(R.id.buttonCancel_UpdateSensorDialog)
    public void cancelButtonClicked(View view) {
        // Cancel reports onTryAgain just as the try-again button does.
        tryAgain();
    }

    @OnClick(R.id.buttonOk_UpdateSensorDialog)
    public void okButtonClicked(View view) {
        constraintLayoutQuestion.setVisibility(View.GONE);
        constraintLayoutEnterCode.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.buttonEnterCode_UpdateSensorDialog)
    public void enterCodeButtonClicked(View view) {
        String value = editTextCode.getText().toString();
        sendCode(value);
    }

    @OnTextChanged(value = R.id.editTextSensorCode_UpdateSensorDialog, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void fieldSensorCodeChanged(CharSequence sequence) {
        // Hides the error when the field is cleared, or once more than 11 characters pass isValid;
        // from 1 to 11 characters a shown error stays. Above 11, isValid also shows any error it
        // finds. For example, 13 hex digits bring up the length message while typing, and
        // "a1b2c3d4e5f6" hides it.
        if (sequence.toString().length() < 1 || (sequence.toString().length() > 11 && isValid(sequence.toString()))) {
            textViewErrorMessage.setVisibility(View.GONE);
        }
    }

    private boolean isValid(String value) {
        // Format is checked before length, so "xyz" shows the format error and "abc" shows the
        // length error. The + in the pattern makes an empty string fail the format check.
        if (!value.matches("^[a-fA-F0-9]+$")) {
            textViewErrorMessage.setText(R.string.help_add_door_wireless_error_format);
            textViewErrorMessage.setVisibility(View.VISIBLE);
            return false;
        }
        if (value.length() != 12) {
            textViewErrorMessage.setText(R.string.help_add_door_wireless_error_length);
            textViewErrorMessage.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    private void tryAgain() {
        if (mListener != null) {
            mListener.onTryAgain();
        }
        dismiss();
    }

    private void sendCode(String value) {
        if (!isValid(value)) {
            // An invalid code keeps the dialog open, with the error from isValid visible.
            return;
        }
        if (mListener != null) {
            mListener.onCodeEntered(value);
        }
        dismiss();
    }

    public interface UpdateSensorListener {
        void onTryAgain();
        void onCodeEntered(String value);
    }


}
