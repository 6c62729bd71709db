/*
 * Takes a WPS PIN and starts a BlinkupController run with it, set up so that on completion
 * ConnectionActivity opens with the blackbox code from the shared SetupState. onAttach reads that
 * state from the host SetupActivity and reports ADD_WPS, and ButterKnife binds the PIN field and
 * the begin button. The button is disabled while a run is going and enabled again in onResume or
 * when the controller reports a server error.
 */
package io.belvetia.ui.fragments.install;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarevel.blinkup.BlinkupController;
import com.drarevel.blinkup.ServerErrorHandler;

import io.belvetia.R;
import io.belvetia.service.Constants;
import io.belvetia.ui.ConnectionActivity;
import io.belvetia.ui.SetupActivity;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;

/**
 * Setup step that sends the controller a WPS PIN over BlinkUp instead of a network name and
 * password.
 */
public class SetupWpsFragment extends Fragment {

    @BindView(R.id.pin_code)
    EditText wpsPinField;
    @BindView(R.id.begin_button)
    Button beginButton;

    /**
     * blackboxCode is read from this state only when Begin is tapped, so the value present at that
     * moment is the one sent.
     */
    private SetupState state;

    public static SetupWpsFragment newInstance() {
        return new SetupWpsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SetupActivity, or this cast throws.
        SetupActivity activity = (SetupActivity) getActivity();
        state = activity.getState();
        activity.onStepChanged(SetupStep.ADD_WPS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_wps, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled when returning from the flashing screen.
        beginButton.setEnabled(true);
    }

    @OnClick(R.id.begin_button)
    void onBeginButtonClicked() {
        beginButton.setEnabled(false);

        Intent intent = new Intent(getActivity(), ConnectionActivity.class);
        Bundle bundle = new Bundle();
        // ConnectionActivity receives the blackbox code once BlinkUp completes.
        bundle.putString("blackboxCode", state.blackboxCode);
        intent.putExtras(bundle);

        // Every option below is set before setupDevice so it applies to this run, including the
        // intent opened when BlinkUp completes.
        BlinkupController blinkup = BlinkupController.getInstance();
        blinkup.showLegacyMode = false;
        blinkup.setFullScreenBrightness = true;
        blinkup.intentBlinkupComplete = intent;
        blinkup.countdownSeconds = 5;
        Log.d("BlinkUp", "WPS setup");
        // The PIN text is passed as typed, neither trimmed nor checked, so an empty field is sent
        // as an empty string.
        blinkup.setupDevice(getActivity(), wpsPinField.getText().toString(), Constants.DrareVel.API_KEY,
                new ServerErrorHandler() {
                    @Override
                    public void onError(String errorMessage) {
                        // Re-enabling here allows a retry after a server error; after a normal
                        // start the button stays disabled until onResume.
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                        beginButton.setEnabled(true);
                    }
                });
    }
}
