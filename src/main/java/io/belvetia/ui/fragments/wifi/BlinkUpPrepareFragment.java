/*
 * Final step of the Wi-Fi update flow. It receives an SSID, a password and a WPS flag as fragment
 * arguments, and when the begin button is pressed it passes them to the BlinkupController,
 * together with an Intent for ConnectionActivity. newInstance packs the values into the argument
 * Bundle and onCreate reads them back, so the fragment must be created through newInstance: with
 * no arguments set, getArguments() is null and onCreate throws. The WPS button puts
 * UpdateWpsFragment on the back stack, and the clear button asks the controller to clear the
 * device.
 */
package io.belvetia.ui.fragments.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarevel.blinkup.BlinkupController;
import com.drarevel.blinkup.ServerErrorHandler;

import io.belvetia.R;
import io.belvetia.service.Constants;
import io.belvetia.ui.ConnectionActivity;

public class BlinkUpPrepareFragment extends Fragment {

    /**
     * The keys "ssid", "password" and "wps" must match the ones read in onCreate. Fragment
     * arguments are kept when the fragment is re-created, so these values survive a rotation where
     * plain fields would not.
     */
    public static BlinkUpPrepareFragment newInstance(String ssid, String password, boolean wps) {
        BlinkUpPrepareFragment fragment = new BlinkUpPrepareFragment();
        Bundle args = new Bundle();
        args.putString("ssid", ssid);
        args.putString("password", password);
        args.putBoolean("wps", wps);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.title)
    TextView titleLabel;
    @BindView(R.id.begin_button)
    Button beginButton;

    private String password;
    private String ssid;
    private boolean wps = false;
    private BlinkupController blinkup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ssid = getArguments().getString("ssid");
        password = getArguments().getString("password");
        wps = getArguments().getBoolean("wps");
        // The controller from getInstance is kept in a field so that beginButtonClicked and
        // clearButtonClicked use the same object.
        blinkup = BlinkupController.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_prepare, container, false);

        ButterKnife.bind(this, rootView);

        titleLabel.setText("Update WiFi");

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @OnClick(R.id.begin_button)
    public void beginButtonClicked(View view) {
        Intent intent = new Intent(getActivity(), ConnectionActivity.class);

        Bundle extras = new Bundle();
        extras.putBoolean("isUpdating", true);
        extras.putString("title", "Update WiFi");
        extras.putString("successDescription", "Congrats! Your controller WiFi settings have been successfully updated.");
        intent.putExtras(extras);

        // The completion intent and the 5-second countdown are stored on the controller before
        // either setupDevice call, so the call made below can use them.
        blinkup.intentBlinkupComplete = intent;
        blinkup.countdownSeconds = 5;
        // In WPS mode no SSID is passed and setupDevice receives only the password string;
        // otherwise both the SSID and the password go to it.
        if(wps) {
            Log.d("BlinkUp", "WPS setup");
            blinkup.setupDevice(getActivity(), password, Constants.DrareVel.API_KEY, new ServerErrorHandler() {
                @Override
                public void onError(String s) {
                    // Controller errors are only shown as a short toast, and the screen stays as
                    // it is so the user can press begin again.
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Log.d("BlinkUp", "WiFi = " + ssid);
            blinkup.setupDevice(getActivity(), ssid, password, Constants.DrareVel.API_KEY, new ServerErrorHandler() {
                @Override
                public void onError(String s) {
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    @OnClick(R.id.wps_button)
    public void wpsButtonClicked() {
        // Adding to the back stack lets Back return to this screen, which is re-created from its
        // original arguments.
        getFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.wifi_container, UpdateWpsFragment.newInstance())
                .commit();
    }

    @OnClick(R.id.clear_button)
    public void clearButtonClicked() {
        // Only the hosting activity is passed; the stored ssid, password and wps flag play no part
        // in clearing.
        blinkup.clearDevice(getActivity());
    }
}
