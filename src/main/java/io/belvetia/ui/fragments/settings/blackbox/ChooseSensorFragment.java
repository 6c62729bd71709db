/*
 * First page of the door-setup pager: one button moves the parent to its naming page, the other to
 * its scanner page, each through the parent fragment cast to UpdateDoorFragment. setState switches
 * title, subtitle and the wireless button among "success", "fail" and "scan" texts. In the
 * "success" state the wireless button closes the parent flow instead of scanning. onResume
 * refreshes the position list from the parent and shows the wireless button again.
 */
package io.belvetia.ui.fragments.settings.blackbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;

import java.util.ArrayList;

public class ChooseSensorFragment extends Fragment {
    private static int FRAGMENT_CODE = 108;
    private static final String TAG = "ChooseSensor";
    private String blackboxCode = "";
    /**
     * Empty until setState runs; only "success" changes what the wireless button does.
     */
    private String state = "";
    /**
     * Read by setState("success") when it runs, so setBluetoothMacAddress must be called first for
     * the address to appear.
     */
    private String bluetoothMacAddress = "";
    @BindView(R.id.add_wired_button)
    Button  wiredBtn;
    @BindView(R.id.blackbox_choose_sensor_title)
    TextView title;
    @BindView(R.id.blackbox_choose_sensor_subtitle)
    TextView subtitle;
    @BindView(R.id.add_wireless_button)
    Button scanBtn;
    private ArrayList<String> availablePositions;

    /**
     * The code travels in the arguments bundle so onCreate can read it back even after the
     * fragment is recreated.
     */
    public static ChooseSensorFragment newInstance(String code) {
        ChooseSensorFragment fragment = new ChooseSensorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("blackboxCode", code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        blackboxCode = bundle.getString("blackboxCode");
        // Starts empty and is replaced by the parent's list in onResume.
        availablePositions = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blackbox_choose_sensor, container, false);
        ButterKnife.bind(this, view);
        initUi();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "UpdateDoor onResume()");
        // The parent must be an UpdateDoorFragment, otherwise this cast throws ClassCastException.
        availablePositions = ((UpdateDoorFragment)getParentFragment()).getAvailablePositions();

        // Re-shows the wireless button on every resume, including after setState("scan") hid it.
        updateUi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResult");
        if (requestCode == FRAGMENT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String data = intent.getStringExtra("code");
                    if (data != null) {
                        Log.v(TAG, "Data passed from child fragment = " + data);
                    }
                }
            }
        }
    }

    @OnClick(R.id.add_wireless_button)
    void onAddWirelessButtonClicked() {
        if(state.equals("success")) {
            // Pops the back stack that holds the parent fragment, so the whole setup flow closes.
            getParentFragment().getFragmentManager().popBackStackImmediate();
        } else {
            ((UpdateDoorFragment)getParentFragment()).showScannerView();
        }
    }

    @OnClick(R.id.add_wired_button)
    void onAddWiredButtonClicked() {
        ((UpdateDoorFragment)getParentFragment()).showNameView();
    }


    public void setState(String state) {
        this.state = state;
        // State is stored first; a string outside the three cases leaves the views unchanged, and
        // a null state makes the switch throw NullPointerException.
        switch (state) {
            case "success":
                // Needs the fragment attached and its views bound, since it reads resources and
                // sets text on bound views.
                String instruction = getResources().getString(R.string.blackbox_update_success_state_instruction);
                title.setText(R.string.blackbox_update_success_state);
                // replace swaps every "%" in the instruction for the stored address.
                subtitle.setText(instruction.replace("%", this.bluetoothMacAddress));
                scanBtn.setVisibility(View.VISIBLE);
                scanBtn.setText(R.string.blackbox_update_success_state_button);
                break;
            case "fail":
                title.setText(R.string.blackbox_update_fail_state);
                subtitle.setText(R.string.blackbox_update_fail_state_instruction);
                scanBtn.setVisibility(View.VISIBLE);
                scanBtn.setText(R.string.blackbox_update_fail_state_button);
                break;
            case "scan":
                title.setText(R.string.blackbox_update_scan_state);
                subtitle.setText(R.string.blackbox_update_scan_state_instruction);
                scanBtn.setVisibility(View.GONE);
                break;
        }
    }



    public void setBluetoothMacAddress(String address) {
        this.bluetoothMacAddress = address;
    }

    private void updateUi() {
        scanBtn.setVisibility(View.VISIBLE);
    }

    private void initUi() {
    }
}
