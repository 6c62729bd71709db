/*
 * Runs fingerprint unlock for MainActivity in a dialog that cannot be cancelled. onCreateView
 * builds a FingerprintUtil over the system FingerprintManager and the icon and status views, with
 * this dialog as its callback. onResume starts listening while the stage is FINGERPRINT and
 * onPause stops it, so the sensor is watched only while the dialog is in front. A successful read
 * calls MainActivity.onAuthSuccess and dismisses, while Cancel finishes the whole activity.
 */
package io.belvetia.ui.custom;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import io.belvetia.R;
import io.belvetia.ui.MainActivity;
import io.belvetia.util.FingerprintUtil;

public class FingerprintDialog extends DialogFragment implements FingerprintUtil.Callback {

    private MainActivity mActivity;
    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintUtil fingerprintHelper;
    private InputMethodManager mInputMethodManager;

    private Button mCancelButton;

    private View mFingerprintContent;
    private View mBackupContent;

    private EditText mPassword;
    private CheckBox mUseFingerprintFutureCheckBox;
    private TextView mPasswordDescriptionTextView;
    private TextView mNewFingerprintEnrolledTextView;

    private Stage mStage = Stage.FINGERPRINT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mCryptoObject and mStage across configuration changes,
        // since they are set only through the setters and are not saved in a bundle.
        setRetainInstance(true);
        // With cancel off, back presses and outside taps do not dismiss; the dialog closes only
        // through the Cancel button or a successful authentication.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.fingerprint_unlock_by_fingerprints));
        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        mCancelButton = (Button) v.findViewById(R.id.cancel_button);

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host means cancelling leaves the screen as well, not just the
                // dialog.
                mActivity.finish();
                dismiss();
            }
        });

        mFingerprintContent = v.findViewById(R.id.fingerprint_container);

        fingerprintHelper = new FingerprintUtil(
                mActivity.getSystemService(FingerprintManager.class),
                (ImageView) v.findViewById(R.id.fingerprint_icon),
                (TextView) v.findViewById(R.id.fingerprint_status), this);
        // updateStage reads mStage only here, so a setStage call made after the view exists
        // changes no views until the view is created again.
        updateStage();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStage == Stage.FINGERPRINT) {
            // setCryptoObject has to be called before the dialog resumes for the object to reach
            // startListening.
            fingerprintHelper.startListening(mCryptoObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintHelper.stopListening();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes any host other than MainActivity fail with ClassCastException on attach.
        mActivity = (MainActivity) activity;
        mInputMethodManager = mActivity.getSystemService(InputMethodManager.class);
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        mStage = stage;
    }

    private void updateStage() {
        switch (mStage) {
            // Only FINGERPRINT changes the views; the other stages leave the layout as inflated.
            case FINGERPRINT:
                mCancelButton.setText("Cancel");
                mFingerprintContent.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onAuthenticated() {
        mActivity.onAuthSuccess();
        dismiss();
    }

    @Override
    public void onError() {

    }

    public enum Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD
    }
}
