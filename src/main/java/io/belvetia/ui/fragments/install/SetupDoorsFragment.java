/*
 * Hosts the add-door part of setup in a four-page ViewPager: add door, scan sensor, name door,
 * complete. When the view is created, the page is picked from the current step in the shared
 * SetupState. The public show and on methods then move the pager forward and report each step to
 * the host listener. Naming a door sends the name, position, sensor code and device id to
 * GarageioAPI. The response either shows the completion page or a toast. The finish button closes
 * the host activity and starts MainActivity.
 */
package io.belvetia.ui.fragments.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.net.HttpURLConnection;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.persistence.Persist;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;
import io.belvetia.ui.ConfigureActivity;
import io.belvetia.ui.MainActivity;
import io.belvetia.ui.WalkthroughActivity;
import io.belvetia.ui.fragments.install.doors.AddDoorFragment;
import io.belvetia.ui.fragments.install.doors.NameDoorFragment;
import io.belvetia.ui.fragments.install.doors.ScanSensorCodeFragment;
import io.belvetia.ui.fragments.install.doors.SetupCompleteFragment;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SetupDoorsFragment extends Fragment {

    // Constants
    private static final String TAG = "AddDoors";
    /**
     * onActivityResult compares incoming requests against this code.
     */
    private static int FRAGMENT_CODE = 108;

    /**
     * These defaults stay in use only while state is null. Otherwise initUi overwrites the name
     * and sensor code from state.
     */
    private String doorName = "My Door";
    private int doorPosition = 1;
    private String sensorCode = "";

    // Model
    private SetupState state;

    // Callback
    private SetupStateChangeListener callback;

    // Pager
    private PagerAdapter pagerAdapter;

    // Ui
    @BindView(R.id.add_doors_pager) ViewPager stepsPager;
    @BindView(R.id.busy_indicator) RelativeLayout busyIndicator;
    @BindView(R.id.finished_container) LinearLayout finishedContainer;
    @BindView(R.id.finished_button) Button finishedBtn;
    @BindView(R.id.setup_doors_title) TextView titleText;

    public SetupDoorsFragment() {
        // Required empty public constructor
    }

    public static SetupDoorsFragment newInstance() {
        SetupDoorsFragment fragment = new SetupDoorsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a ConfigureActivity, because state is read from it here.
        ConfigureActivity activity =  (ConfigureActivity) getActivity();
        state = activity.getState();

        try {
            callback = (SetupStateChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SetupStateChangeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_doors, container, false);
        ButterKnife.bind(this, view);

        initUi();

        // The button is re-enabled on every view creation, because a finish click disables it.
        finishedBtn.setEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        // Only a successful result for FRAGMENT_CODE that carries data is looked at. The extracted
        // code is logged and nothing else.
        if (requestCode == FRAGMENT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("code");

            if (result != null) {
                Log.v(TAG, "Data passed from child fragment = " + result);
            }
        }
    }

    public void showAddDoorView() {
        titleText.setText(R.string.setup_add_doors_title);
        // The add-door page reports SCAN_SENSOR, not a step of its own.
        callback.onStepChanged(SetupStep.SCAN_SENSOR);
        stepsPager.setCurrentItem(0);
    }

    /**
     * Unlike the other show methods, this one changes the page without reporting a step.
     */
    public void showScannerView() {
        titleText.setText(R.string.setup_add_doors_title);
        stepsPager.setCurrentItem(1);
    }

    public void showNameView() {
        titleText.setText(R.string.setup_add_doors_title);
        callback.onStepChanged(SetupStep.NAME_DOOR);
        stepsPager.setCurrentItem(2);
    }

    public void showSetupCompleteView() {
        titleText.setText(R.string.setup_add_doors_complete_title);
        callback.onStepChanged(SetupStep.SETUP_COMPLETE);
        stepsPager.setCurrentItem(3);
    }

    public void onSensorCodeScanned(String sensorCode) {
        Log.i(TAG, "CODE = " +  sensorCode);
        callback.onSensorCodeChanged(sensorCode);
        this.sensorCode = sensorCode;
        // NAME_DOOR gets reported twice, here and again inside showNameView.
        callback.onStepChanged(SetupStep.NAME_DOOR);
        showNameView();
    }

    public void onDoorNamed(String name, int position) {
        Log.i(TAG, "Name = " + name + " Position = " + position);
        doorName = name;
        doorPosition = position;
        Log.e("BLACKBOX", state.blackboxCode);
        // For a blackbox code that starts with "6000", the sensor code is replaced with twelve
        // zeros in both the listener and the local field before registration.
        if (state.blackboxCode.startsWith("6000")) {
            callback.onSensorCodeChanged("000000000000");
            sensorCode = "000000000000";
        }
        callback.onDoorNameChanged(name);
        // Registration uses the fields just set, together with state.deviceId.
        registerWirelessDoorSensor();
    }

    private void initUi() {
        pagerAdapter = new SetupDoorsPagerAdapter(getChildFragmentManager());
        stepsPager.setAdapter(pagerAdapter);
        // ViewPager raises any limit below 1 to 1, so the neighbouring pages are still kept.
        stepsPager.setOffscreenPageLimit(0);
        busyIndicator.setVisibility(View.GONE);
        if (state != null) {
            doorName = state.doorName;
            sensorCode = state.sensorCode;
        }

        // Shows the page that matches the saved step.
        checkState();
    }

    private void checkState() {
        // Check state and show current fragment in flow
        switch (state.getCurrentStep()) {
            case NAME_DOOR:
                showNameView();
                break;
            case SETUP_COMPLETE:
                showSetupCompleteView();
                break;
            default:
                showAddDoorView();
        }
    }

    private void showFinished() {
        finishedContainer.setVisibility(View.VISIBLE);
    }

    private void hideFinished() {
        finishedContainer.setVisibility(View.GONE);
    }

    private void updateControls() {
        showFinished();
    }

    @OnClick(R.id.finished_button)
    void onFinishButtonClicked() {
        // The button is disabled first so that repeated taps cannot start MainActivity more than
        // once.
        finishedBtn.setEnabled(false);

        Log.i(TAG, "Finished button clicked");

        // finish() only schedules the activity's end, so getActivity() still works for building
        // and starting the intent below.
        getActivity().finish();
        Intent intent = new Intent (getActivity(), MainActivity.class);
        getActivity().startActivity(intent);
    }

    private void showWalkthrough() {
        // The walkthrough is marked as shown before the switch to WalkthroughActivity.
        Persist.walkthroughShown(true);
        getActivity().finish();
        Intent intent = new Intent (getActivity(), WalkthroughActivity.class);
        getActivity().startActivity(intent);
    }

    private void registerWirelessDoorSensor() {
        // The busy indicator stays up until one of the callbacks below hides it.
        busyIndicator.setVisibility(View.VISIBLE);
        GarageioAPI.addWirelessDoorSensor(doorName, doorPosition, sensorCode, state.deviceId).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                // Only an HTTP 200 response has its body checked. Either a success or the "already
                // in use" message moves on to the completion page. Any other failure message is
                // shown as a toast.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    if (response.body().succeeded()) {
                        showSetupCompleteView();
                    } else {
                        if (response.body().message.equals("The door number selected is already in use.")) {
                            showSetupCompleteView();
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), response.body().message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Error responses carry no parsed body
                    String message = response.body() != null ? response.body().message : response.message();
                    // The toast is shown only while the fragment is still attached to an activity.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
                // The indicator is hidden after every response, whatever the outcome.
                busyIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure reveals the finished container through updateControls, so
                // the finish button is still offered.
                t.printStackTrace();
                busyIndicator.setVisibility(View.GONE);
                updateControls();
            }
        });
    }

    // PagerAdapter
    private class SetupDoorsPagerAdapter extends FragmentStatePagerAdapter {
        public SetupDoorsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return AddDoorFragment.newInstance();
                case 1:
                    return new ScanSensorCodeFragment();
                case 2:
                    return new NameDoorFragment();
                case 3:
                    return SetupCompleteFragment.newInstance();
                default:
                    return AddDoorFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            // The count is fixed at four pages, which matches the cases in getItem.
            return 4;
        }
    }
}
