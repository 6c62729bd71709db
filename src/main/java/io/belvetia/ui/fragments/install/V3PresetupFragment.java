package io.belvetia.ui.fragments.install;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.ui.SetupActivity;
import io.belvetia.util.AppUtil;
import io.belvetia.util.SetupStep;

/**
 * First step of a v3 controller setup: how to get the controller ready. Continue goes on to the
 * network assist screen on Android Q or higher, or to the Wi-Fi tips screen otherwise.
 */
public class V3PresetupFragment extends Fragment {

    @BindView(R.id.continue_button)
    Button continueButton;

    private SetupStateChangeListener callback;

    public static V3PresetupFragment newInstance() {
        V3PresetupFragment fragment = new V3PresetupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SetupActivity, or this cast throws. PRESETUP_V3 is reported on every
        // attach.
        SetupActivity activity = (SetupActivity) getActivity();
        callback = activity;
        callback.onStepChanged(SetupStep.PRESETUP_V3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v3_presetup, container, false);
        ButterKnife.bind(this, view);
        // Returning through the back stack recreates the view, so the button is enabled again.
        continueButton.setEnabled(true);
        return view;
    }

    @OnClick(R.id.continue_button)
    void onContinueButtonClick() {
        // Disabled so further taps do not add the next fragment again.
        continueButton.setEnabled(false);
        if (AppUtil.isApiQOrHigher()) {
            loadFragment(NetworkAssistFragment.newInstance());
        } else {
            loadFragment(WifiTipsV3Fragment.newInstance());
        }
    }

    /**
     * Replaces the container and adds to the back stack, so Back returns here.
     */
    private void loadFragment(Fragment fragment) {
        getParentFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
