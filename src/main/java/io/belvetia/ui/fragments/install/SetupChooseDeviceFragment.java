/*
 * Runs the device-choice step of setup. On attach it takes the shared SetupState from the hosting
 * SetupActivity and reports the CHOOSE_DEVICE step. A tap on the v2 or v3 layout records the
 * chosen version through the listener. It then swaps this screen in fragment_container for the
 * Wi-Fi screen or the v3 pre-setup screen. Each swap goes on the back stack, so Back returns here.
 */
package io.belvetia.ui.fragments.install;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.ui.SetupActivity;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;

public class SetupChooseDeviceFragment extends Fragment {

    private SetupState state;
    private SetupStateChangeListener callback;

    // Strings
    private String title;
    private String instruction;

    public SetupChooseDeviceFragment() { }

    public static SetupChooseDeviceFragment newInstance() {
        SetupChooseDeviceFragment fragment = new SetupChooseDeviceFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a SetupActivity. This cast sits outside the try, so another host type
        // fails here with the plain ClassCastException rather than the custom message below.
        SetupActivity activity =  (SetupActivity) getActivity();
        state = activity.getState();

        try {
            callback = (SetupStateChangeListener) activity;
            // The step is reported as soon as the fragment attaches, before any view exists, so
            // the host knows the current step from the start.
            callback.onStepChanged(SetupStep.CHOOSE_DEVICE);
        } catch (ClassCastException e) {
            // Rethrows with a message that names the host activity, which makes a wrongly wired
            // host easy to spot.
            throw new ClassCastException(activity.toString() + " must implement SetupStateChangeListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Resources resources = getResources();

        title = resources.getString(R.string.bottom_sheet_v3_choose_device_title);
        instruction = resources.getString(R.string.bottom_sheet_v3_choose_device_instruction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_chooser, container, false);
        // Binding must happen before the view is returned so that v2_layout and v3_layout get
        // their click handlers.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.v2_layout)
    void onV2LayoutClick() {
        callback.onDeviceVersionChanged("v2");
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SetupWifiFragment wifiFragment = SetupWifiFragment.newInstance();
        // addToBackStack(null) lets Back pop the Wi-Fi screen and show this chooser again.
        fragmentTransaction.replace(R.id.fragment_container, wifiFragment).addToBackStack(null).commit();
    }

    @OnClick(R.id.v3_layout)
    void onV3LayoutClick() {
        callback.onDeviceVersionChanged("v3");
        // Before the v3 flow starts, the listener's device id and blackbox code are reset to null,
        // so values recorded earlier do not carry into it.
        callback.onDeviceIdChanged(null);
        callback.onBlackboxCodeChanged(null);
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        V3PresetupFragment v3PresetupFragment = V3PresetupFragment.newInstance();
        fragmentTransaction.replace(R.id.fragment_container, v3PresetupFragment).addToBackStack(null).commit();
    }

}
