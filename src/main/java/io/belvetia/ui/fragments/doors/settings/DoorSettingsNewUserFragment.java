/*
 * Page for inviting another user to a door by email. Invite first checks locally that the field is
 * not empty. It then sends the device id, door id and email to the server, and the button shows an
 * "inviting" label until the answer arrives. On success the listener goes back; on failure the
 * field is marked as an error and a red message appears. Back and close both hide the keyboard
 * first. Back then asks the listener to go back, while close sends a local
 * "settings-button-clicked" broadcast with open set to false. The listener, device and door are
 * set only through newInstance.
 */
package io.belvetia.ui.fragments.doors.settings;

import android.content.Intent;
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import io.belvetia.App;
import io.belvetia.KeyboardHelper;
import io.belvetia.R;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;
import io.belvetia.util.EditTextUtil;
import io.belvetia.util.SettingsStateListener;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DoorSettingsNewUserFragment extends Fragment {

    @BindView(R.id.setting_back_button)
    Button backButton;

    @BindView(R.id.setting_close_button)
    Button closeButton;

    @BindView(R.id.invite_button)
    Button inviteButton;

    @BindView(R.id.email)
    EditText emailField;

    @BindView(R.id.message)
    TextView messageTV;

    private SettingsStateListener listener;
    private Door door;
    private Device device;

    public static DoorSettingsNewUserFragment newInstance(SettingsStateListener stateListener, Device device, Door door) {
        DoorSettingsNewUserFragment fragment = new DoorSettingsNewUserFragment();
        fragment.listener = stateListener;
        fragment.door = door;
        fragment.device = device;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_door_settings_new_users, container, false);
        ButterKnife.bind(this, view);
        initUi();
        return view;
    }

    /**
     *  OnClick handlers
     */

    @OnClick(R.id.setting_back_button)
    void onBackClicked() {
        hideKeyboard();
        listener.onBackRequested();
    }

    @OnFocusChange(R.id.email)
    void onEmailFocus() {
        // While the email field has focus, the window pans to keep it visible when the keyboard
        // opens, instead of being resized.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @OnClick(R.id.setting_close_button)
    void onCloseButtonClicked() {
        hideKeyboard();

        Intent intent = new Intent("settings-button-clicked");
        intent.putExtra("open", false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

    }

    @OnClick(R.id.invite_button)
    void onInviteButtonClicked(Button button) {
        KeyboardHelper.dismissKeyboard(emailField.getWindowToken());
        // The field is reset to its normal look before each attempt, so an earlier error marking
        // is cleared.
        EditTextUtil.toNormalField(emailField);
        // The label changes before validation; an empty field sets it straight back to the title
        // text.
        inviteButton.setText(R.string.door_settings_new_user_inviting);
        // Only emptiness is checked here, so any non-empty text is sent to the server.
        if(emailField.getText().length() == 0) {
            inviteButton.setText(R.string.door_settings_new_user_title);
            EditTextUtil.toErrorField(emailField);
            showError(getString(R.string.door_settings_new_user_error_message_email));
            return;
        }
        GarageioAPI.inviteUserToDoor(device.getId(), door.getId(), emailField.getText().toString()).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                // Once the fragment is detached the answer is ignored, and neither the views nor
                // the listener are touched.
                if (!isAdded()) return;
                // The label is restored for both success and rejection.
                inviteButton.setText(R.string.door_settings_new_user_title);
                // Success requires both an HTTP success and a body reporting succeeded().
                if(response.isSuccess() && response.body().succeeded()) {
                    listener.onBackRequested();
                } else {
                    Log.e("DoorSettingsNewUser", response.code() + " " + response.message());
                    EditTextUtil.toErrorField(emailField);
                    showError(getString(R.string.door_settings_new_user_error_message));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure restores the label but shows no message and leaves the field
                // in its normal look.
                inviteButton.setText(R.string.door_settings_new_user_title);
                t.printStackTrace();
            }
        });
    }


    /**
     *  Util
     *
     */


    private void initUi() {
    }

    private void hideKeyboard() {
        // Uses the fragment's root view for the window token, so it needs a created view and an
        // attached activity.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(this.getContext().INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Nothing in this fragment hides the message again, so it stays visible during later attempts.
     */
    private void showError(String message) {
        int red = ContextCompat.getColor(App.getContext(), R.color.red);
        messageTV.setText(message);
        messageTV.setTextColor(red);
        messageTV.setVisibility(View.VISIBLE);
    }
}
