/*
 * Runs the door sensor setup for one device passed in the "device" argument, using a pager whose
 * child pages call back into its public methods to change pages and report results. A code from
 * the scanner page is kept in sensorCode and immediately sent to GarageioAPI.updateDoor for the
 * device's first door; onDoorNamed later sends it again, or calls addWiredDoorSensor when no code
 * was stored. Both network paths switch the pager to page 0 and show the busy indicator until the
 * Retrofit callback hides it. The wireless path reports progress by setting states on the
 * ChooseSensorFragment on page 0.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Hosts a three-page pager: page 0 is ChooseSensorFragment, page 1 is the scanner and page 2 names
 * a door. A scanned code updates the first door wirelessly. Naming a door with no code adds a wired
 * sensor.
 */
public class UpdateDoorFragment extends Fragment {

    private static final String TAG = "UpdateDoor";

    /**
     * Request code compared in onActivityResult.
     */
    private static int FRAGMENT_CODE = 108;


    private Device blackbox;
    private String blackboxCode = "";
    private String doorName = "My Door";
    /**
     * Replaced in onDoorNamed by the number parsed from the chosen "Door N" label.
     */
    private int doorPosition = 1; //Default

    /**
     * Empty until a code is scanned; onDoorNamed uses it to choose between the wireless and the
     * wired request.
     */
    private String sensorCode = "";
    private ArrayList<String> availablePositions;

    @BindView(R.id.add_door_pager)
    ViewPager stepsPager;

    @BindView( R.id.busy_indicator )
    RelativeLayout busyIndicator;


    private PagerAdapter pagerAdapter;


    public UpdateDoorFragment(){

    }

    public static UpdateDoorFragment newInstance() {
        return new UpdateDoorFragment();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments holding a Parcelable under "device", since
        // every API call uses its id.
        blackbox = this.getArguments().getParcelable( "device" );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blackbox_update_door, container, false);

        ButterKnife.bind(this,view);

        // Runs after ButterKnife.bind because initUi uses the bound pager and busy indicator.
        initUi();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.i(TAG, "onActivityResult");

        // Only a result with request code 108 and RESULT_OK is read, and its "code" extra is
        // logged, not stored.
        if (requestCode == FRAGMENT_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                if(data != null){
                    String sensorCode = data.getStringExtra("code");
                    if(sensorCode != null) {
                        Log.v(TAG, "Data passed from child fragment = " + sensorCode);
                    }
                }
            }
        }
    }

    @OnClick(R.id.close_button)
    void onCloseButtonClicked(Button button){
        // Leaves the setup flow by popping the back stack at once.
        getFragmentManager().popBackStackImmediate();
    }


    public void showScannerView(){
        stepsPager.setCurrentItem(1);
    }

    public void showNameView(){
        stepsPager.setCurrentItem(2);
    }


    public void onSensorCodeScanned(String sensorCode){

        Log.i(TAG, "CODE = "+ sensorCode);

        // Stored so a later onDoorNamed call sends the scanned code again instead of adding a
        // wired sensor.
        this.sensorCode = sensorCode;

        updateWirelessDoorSensor();
    }

    public void onDoorNamed(String doorName, String doorPosition){

        Log.i(TAG, "Name = "+ doorName + " Position = "+ doorPosition);

        this.doorName = doorName;
        // substring(5) drops the five characters of "Door ", so "Door 2" becomes "2" and then 2;
        // the argument must be one of the "Door N" labels, since the prompt entry would make
        // parseInt throw NumberFormatException.
        this.doorPosition = Integer.parseInt( doorPosition.substring(5));

        Log.i(TAG, "Name = "+ this.doorName + " Position = "+ this.doorPosition);

        // An empty code means nothing was scanned, so the door is added as a wired sensor.
        if(sensorCode.equalsIgnoreCase("") || sensorCode == null){
            addWiredDoorSensor();
        } else {
            updateWirelessDoorSensor();
        }

    }

    private void initUi(){
        pagerAdapter = new SetupDoorsPagerAdapter(getChildFragmentManager());
        stepsPager.setAdapter(pagerAdapter);
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one are still
        // kept alive.
        stepsPager.setOffscreenPageLimit(0);
        busyIndicator.setVisibility( View.GONE );

        // Index 0 is a prompt, and the other labels follow the "Door N" form that onDoorNamed
        // parses.
        availablePositions = new ArrayList<>();
        availablePositions.add("Choose a Door Position");
        availablePositions.add("Door 1");
        availablePositions.add("Door 2");
        availablePositions.add("Door 3");
    }


    /**
     * Returns the list itself, so removals made in addWiredDoorSensor are seen by callers holding
     * it.
     */
    public ArrayList<String> getAvailablePositions(){
        return availablePositions;
    }


    private void updateWirelessDoorSensor(){

        busyIndicator.setVisibility( View.VISIBLE );

        // Switching to page 0 first makes the current item the ChooseSensorFragment, which the
        // cast below relies on.
        stepsPager.setCurrentItem(0);

        SetupDoorsPagerAdapter adapter = (SetupDoorsPagerAdapter) pagerAdapter;

        // instantiateItem returns the fragment the adapter already holds for that position,
        // creating it through getItem only if needed.
        final ChooseSensorFragment sensorFragment = (ChooseSensorFragment) adapter.instantiateItem(stepsPager, stepsPager.getCurrentItem());

        sensorFragment.setState("scan");
        // The scanned code is passed on as the sensor's Bluetooth MAC address for display while
        // the request runs.
        sensorFragment.setBluetoothMacAddress(sensorCode);

        // Always updates the door at index 0, so the device must have at least one door.
        GarageioAPI.updateDoor(blackbox.getId(), ((Door) blackbox.getDoors().get(0)).getId(), sensorCode)
                .enqueue(new Callback<BaseResponse>() {
                             @Override
                             public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                                 // Success needs both HTTP 200 and a body that reports success;
                                 // any other code, or a network failure, sets "fail".
                                 if (response.code() == 200) {
                                     if(response.body().succeeded()) {
                                         sensorFragment.setState("success");
                                     } else {
                                         sensorFragment.setState("fail");
                                         Log.e("ERROR", response.body().message);
                                     }
                                 } else {
                                     sensorFragment.setState("fail");
                                     Log.e("ERROR", "HTTP " + response.code());
                                 }
                                 // Hidden on every response path, so the indicator never stays up
                                 // after a reply.
                                 busyIndicator.setVisibility( View.GONE );
                             }

                             @Override
                             public void onFailure(Throwable t) {
                                 t.printStackTrace();
                                 sensorFragment.setState("fail");
                                 busyIndicator.setVisibility( View.GONE );
                             }
                         }
                );

    }


    private void addWiredDoorSensor(){
        busyIndicator.setVisibility( View.VISIBLE );

        stepsPager.setCurrentItem(0);

        GarageioAPI.addWiredDoorSensor(doorName, doorPosition, blackbox.getId())
                .enqueue(new Callback<BaseResponse>() {
                             @Override
                             public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                                 // The reply can arrive after the fragment is detached, when
                                 // getActivity and the fragment manager are no longer usable, so
                                 // it returns early.
                                 if (!isAdded()) return;
                                 if (response.code() == 200) {
                                     if(!response.body().succeeded()) {
                                         availablePositions.remove("Door " + Integer.toString(doorPosition));
                                     } else {
                                         Toast.makeText(getActivity(), response.body().message, Toast.LENGTH_SHORT).show();
                                     }
                                 } else {
                                     Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                                 }
                                 busyIndicator.setVisibility( View.GONE );
                                 // Any HTTP reply closes the setup screen, while a network failure
                                 // in onFailure leaves the user on it.
                                 getFragmentManager().popBackStackImmediate();
                             }

                             @Override
                             public void onFailure(Throwable t) {
                                 t.printStackTrace();
                                 busyIndicator.setVisibility( View.GONE );
                             }
                         }
                );
    }


    /**
     * State adapter that builds a fresh page from getItem whenever one is needed; its positions 0
     * to 2 are the indices used by showScannerView, showNameView and the network methods.
     */
    private class SetupDoorsPagerAdapter extends FragmentStatePagerAdapter {

        public SetupDoorsPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return ChooseSensorFragment.newInstance(blackboxCode);
                case 1:
                    return new ScanSensorCodeFragment();
                case 2:
                    return NameDoorFragment.newInstance();
                default:
                    return ChooseSensorFragment.newInstance(blackboxCode);
            }
        }

        @Override
        public int getCount() {
            // Only positions 0, 1 and 2 exist, so the default case is never reached by the pager.
            return 3;
        }

    }
}
