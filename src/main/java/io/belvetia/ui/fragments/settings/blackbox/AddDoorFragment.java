/*
 * Hosts a three-page ViewPager that walks the user through adding a door sensor to the device
 * given under the "device" argument. Page 0 picks a sensor type, page 1 scans a sensor code, and
 * page 2 names the door and picks its position. Child pages call showScannerView, showNameView,
 * onSensorCodeScanned and onDoorNamed to move between pages and hand over their input. onDoorNamed
 * sends one of two API requests, chosen by whether a sensor code was stored, and a response hides
 * the busy overlay and pops this fragment. The position list built in initUi is shared with the
 * pages through getAvailablePositions.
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

import androidx.annotation.Nullable;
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
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AddDoorFragment extends Fragment {
    /**
     * Request code checked in onActivityResult; only results carrying it get past the first check.
     */
    private static int FRAGMENT_CODE = 108;
    private static final String TAG = "AddDoor";
    /**
     * Handed to the first page; nothing in this class assigns it, so it stays empty.
     */
    private String blackboxCode = "";
    @BindView(R.id.add_door_pager)
    ViewPager stepsPager;
    @BindView(R.id.busy_indicator)
    RelativeLayout busyIndicator;
    private PagerAdapter pagerAdapter;
    /**
     * Overwritten in onDoorNamed before either request is sent, so these defaults are never what
     * the API receives.
     */
    private String doorName = "My Door";
    private int doorPosition = 1;
    /**
     * Empty means no code was scanned, which onDoorNamed takes as the wired case.
     */
    private String sensorCode = "";
    /**
     * Index 0 is a prompt; the other entries follow the "Door N" pattern that onDoorNamed parses
     * and the response handlers remove by.
     */
    private ArrayList<String> availablePositions;
    /**
     * Filled in onCreate; its id goes into both add requests.
     */
    private Device blackbox;

    public static AddDoorFragment newInstance() {
        AddDoorFragment fragment = new AddDoorFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Callers must set an arguments bundle holding the device under "device", since
        // newInstance sets none and getArguments then returns null.
        blackbox = bundle.getParcelable("device");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blackbox_update_door, container, false);
        // Binding must run before initUi, which uses stepsPager and busyIndicator.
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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResult");
        // Other request codes, failed results and a missing "code" extra are ignored; a present
        // code is only logged, not stored.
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

    @OnClick(R.id.close_button)
    void onCloseButtonClicked(Button v) {
        getFragmentManager().popBackStackImmediate();
    }

    public void showScannerView(){
        // Index 1 is the page the adapter builds as ScanSensorCodeFragment.
        stepsPager.setCurrentItem(1);
    }

    public void showNameView() {
        stepsPager.setCurrentItem(2);
    }

    public void onSensorCodeScanned(String code) {
        Log.i(TAG, "CODE = " + code);
        // Storing the code first makes the later onDoorNamed send the wireless request.
        sensorCode = code;
        stepsPager.setCurrentItem(2);
    }

    public void onDoorNamed(String name, String position){
        Log.i(TAG, "Name = " + name + " Position = " + position);
        doorName = name;
        // For example "Door 2".substring(5) is "2", giving 2; the prompt entry "Choose a Door
        // Position" has a non-numeric tail, so parseInt would throw NumberFormatException.
        doorPosition = Integer.parseInt(position.substring(5)); // String "Door i" to int i
        Log.i(TAG, "Name = " + doorName + " Position = " + doorPosition);

        // An empty code picks the wired request.
        if(sensorCode.equalsIgnoreCase("") || sensorCode == null) {
            addWiredDoorSensor();
        } else {
            addWirelessDoorSensor();
        }
    }

    private void initUi() {
        // The child fragment manager makes the pages children of this fragment, so
        // getParentFragment in them returns this fragment.
        pagerAdapter = new SetupDoorsPagerAdapter(getChildFragmentManager());
        stepsPager.setAdapter(pagerAdapter);
        // ViewPager raises values below 1 to its default of 1, so neighbouring pages are still
        // kept alive.
        stepsPager.setOffscreenPageLimit(0);
        // Kept hidden until a request starts.
        busyIndicator.setVisibility(View.GONE);

        availablePositions = new ArrayList<>();
        availablePositions.add("Choose a Door Position");
        availablePositions.add("Door 1");
        availablePositions.add("Door 2");
        availablePositions.add("Door 3");
    }

    public ArrayList<String> getAvailablePositions() {
        return availablePositions;
    }

    private void addWirelessDoorSensor() {

        // Shown while the request runs; both callbacks hide it again.
        busyIndicator.setVisibility(View.VISIBLE);

        GarageioAPI.addWirelessDoorSensor(doorName, doorPosition, sensorCode, blackbox.getId()).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                // If the fragment was detached while the request ran, getActivity and
                // getFragmentManager would return null, so the response is dropped.
                if (!isAdded()) return;
                if (response.code() == 200) {
                    if(!response.body().succeeded()) {
                        availablePositions.remove("Door " + Integer.toString(doorPosition));
                        stepsPager.setCurrentItem(0);
                    } else {
                        Toast.makeText(getActivity(), response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-200 status shows the HTTP status message.
                    Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                }
                busyIndicator.setVisibility(View.GONE);
                // Runs after every response, whatever its status; onFailure does not pop, so after
                // a network error the user stays on the current page.
                getFragmentManager().popBackStackImmediate();
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                busyIndicator.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Same response handling as addWirelessDoorSensor; the request differs only in sending no
     * sensor code.
     */
    private void addWiredDoorSensor() {

        busyIndicator.setVisibility(View.VISIBLE);

        GarageioAPI.addWiredDoorSensor(doorName, doorPosition, blackbox.getId()).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                if (!isAdded()) return;
                if (response.code() == 200) {
                    if(!response.body().succeeded()) {
                        availablePositions.remove("Door " + Integer.toString(doorPosition));
                        stepsPager.setCurrentItem(0);
                    } else {
                        Toast.makeText(getActivity(), response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                }
                busyIndicator.setVisibility(View.GONE);
                getFragmentManager().popBackStackImmediate();
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                busyIndicator.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Pages are created fresh per index and may be destroyed and recreated as the user pages, so
     * data collected across pages is kept in the parent's fields.
     */
    private class SetupDoorsPagerAdapter extends FragmentStatePagerAdapter {

        public SetupDoorsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ChooseSensorFragment.newInstance(blackboxCode);
                case 1:
                    return new ScanSensorCodeFragment();
                case 2:
                    return new NameDoorFragment();
                default:
                    // Indices outside 0 to 2 fall back to the first page, though getCount limits
                    // the pager to three.
                    return ChooseSensorFragment.newInstance(blackboxCode);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
