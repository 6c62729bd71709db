/*
 * Lets the user change their account password. Each of the three password fields has a button that
 * toggles masking. The change button validates the input, sends the old, new and confirmation
 * values to the server asynchronously, and reports the outcome in a dialog. inProgress stops a
 * second tap from sending another request while one is pending, and wasSuccess makes the dialog's
 * dismiss button leave the screen only after a successful change.
 */
package io.belvetia.ui.fragments.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.KeyboardHelper;
import io.belvetia.R;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;
import io.belvetia.util.EditTextUtil;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ChangePasswordFragment extends Fragment {

    @BindView(R.id.old_password)
    EditText oldPassword;

    @BindView(R.id.new_password)
    EditText newPassword;

    @BindView(R.id.confirm_password)
    EditText confirmPassword;

    @BindView(R.id.change_button)
    Button changeButton;

    /**
     * Set on submit and cleared by validation failure, by onResponse or by onFailure.
     */
    boolean inProgress = false;
    /**
     * Set only in the success branch and never reset. Once it is true, dismissing any later dialog
     * also pops the screen.
     */
    boolean wasSuccess = false;
    /**
     * Each flag tracks whether its field is masked. All fields start masked, so the first tap on a
     * visibility button reveals that field.
     */
    boolean isNewPassHidden = true;
    boolean isOldPassHidden = true;
    boolean isConfirmHidden = true;

    public ChangePasswordFragment() {
    }

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        ButterKnife.bind(this, view);

        initUi();

        return view;
    }

    @OnClick(R.id.close_button)
    void onCloseButtonClicked(Button button) {
        // The keyboard is dismissed through the old-password field's window token before the
        // screen is popped.
        KeyboardHelper.dismissKeyboard(oldPassword.getWindowToken());
        getFragmentManager().popBackStackImmediate();
    }

    private void initUi()
    {
        // Each newly created view starts idle, so the change button accepts taps.
        inProgress = false;
    }

    @OnClick(R.id.new_password_visibility_button)
    void onNewPasswordVisibilityButtonClicked(ImageButton button)
    {
        // The helper reads the flag before it is flipped. A hidden field is revealed, then the
        // flag becomes false, so the next tap masks it again.
        onVisibilityButtonClicked(button, newPassword, isNewPassHidden);
        isNewPassHidden = !isNewPassHidden;
    }

    @OnClick(R.id.old_password_visibility_button)
    void onOldPasswordVisibilityButtonClicked(ImageButton button)
    {
        onVisibilityButtonClicked(button, oldPassword, isOldPassHidden);
        isOldPassHidden = !isOldPassHidden;
    }

    @OnClick(R.id.confirm_password_visibility_button)
    void onConfirmPasswordVisibilityButtonClicked(ImageButton button)
    {
        onVisibilityButtonClicked(button, confirmPassword, isConfirmHidden);
        isConfirmHidden = !isConfirmHidden;
    }

    private void onVisibilityButtonClicked(ImageButton button, EditText password, boolean isHidden)
    {
        // Swapping the transformation method only changes how the text is drawn; the entered text
        // itself is untouched.
        if (isHidden) {
            // show visible
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            button.setImageResource(R.drawable.visible);
        } else {
            // hide hidden
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            button.setImageResource(R.drawable.hidden);
        }
    }

    @OnClick(R.id.change_button)
    void onChangeButtonClicked(Button button) {

        // Error styling from an earlier attempt is reset first, so only the fields that fail this
        // attempt are marked with toErrorField.
        EditTextUtil.toNormalField(oldPassword);
        EditTextUtil.toNormalField(newPassword);
        EditTextUtil.toNormalField(confirmPassword);

        KeyboardHelper.dismissKeyboard(confirmPassword.getWindowToken());

        // While a request is pending, a tap only resets the fields and hides the keyboard; nothing
        // is sent.
        if (!inProgress)
        {
            inProgress = true;
            changeButton.setText(getString(R.string.change_password_updating));

            // Emptiness is judged after trimming, so a field of only spaces counts as empty. The
            // match check below compares untrimmed text, so "abc" and "abc " do not match.
            if (oldPassword.getText().toString().trim().length() != 0 &&
                newPassword.getText().toString().trim().length() != 0 &&
                confirmPassword.getText().toString().trim().length() != 0)
            {
                if (!newPassword.getText().toString().equals(confirmPassword.getText().toString()))
                {
                    showMessage(getString(R.string.change_password_no_match), getString(R.string.change_password_no_match_message));
                    EditTextUtil.toErrorField(newPassword);
                    EditTextUtil.toErrorField(confirmPassword);
                    // Every early exit clears inProgress and restores the button label. Without
                    // this, the button would keep the updating text and ignore all later taps.
                    inProgress = false;
                    changeButton.setText(getString(R.string.change_password_subtitle));
                    return;
                }

                // All three values are sent untrimmed, including the confirmation that the check
                // above already matched.
                Call<BaseResponse> call = GarageioAPI.updatePassword(oldPassword.getText().toString(), newPassword.getText().toString(), confirmPassword.getText().toString());
                call.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {

                        // Cleared before the result is examined, so every response lets the button
                        // take another tap.
                        inProgress = false;
                        changeButton.setText(getString(R.string.change_password_subtitle));

                        if (response.isSuccess()) {
                            // An HTTP success can still carry a refusal, and then the server's own
                            // message is shown. A non-2xx reply shows the HTTP status message
                            // instead.
                            if (response.body().succeeded()) {
                                wasSuccess = true;
                                Log.d("ChangePasswordFragment", "Success");
                                showMessage(getString(R.string.change_password_updated), getString(R.string.change_password_updated_message));
                            } else {
                                Log.e("ChangePasswordFragment", response.code() + " " + response.message());
                                showMessage(getString(R.string.change_password_no_updated), response.body().message);
                            }

                        } else {
                            Log.e("ChangePasswordFragment", response.code() + " " + response.message());
                            showMessage(getString(R.string.change_password_no_updated), response.message());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        t.printStackTrace();
                        inProgress = false;
                        changeButton.setText(getString(R.string.change_password_subtitle));
                        // On a network failure, the exception's message becomes the dialog text.
                        showMessage(getString(R.string.change_password_no_updated), t.getMessage());
                    }
                });
            }
            else
            {
                showMessage(getString(R.string.change_password_fields_required), getString(R.string.change_password_fields));
                EditTextUtil.toErrorField(oldPassword);
                EditTextUtil.toErrorField(newPassword);
                EditTextUtil.toErrorField(confirmPassword);
                inProgress = false;
                changeButton.setText(getString(R.string.change_password_subtitle));
            }
        }
    }

    /**
     * Each call builds and shows a new dialog with a single dismiss button. Unless wasSuccess is
     * set, the fragment stays open with the fields left for another try.
     */
    private void showMessage(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.change_password_dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        if (wasSuccess) {
                            // Pops through the activity's support fragment manager, removing this
                            // screen once the user acknowledges the success.
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
