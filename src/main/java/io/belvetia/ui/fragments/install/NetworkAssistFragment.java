/*
 * Guides the phone onto a nearby device's own Wi-Fi network, reads the device's id over it, then
 * loads the device's list of Wi-Fi networks and passes it to the next setup screen. Each resume
 * rebuilds a request for any Wi-Fi whose SSID starts with "Beam" and clears the process network
 * binding. The first continue click requests that network, and networkCallback binds the process
 * to it once it appears. The next click asks for the device id, gives it to the activity, then
 * fetches the network list over the same binding and swaps in WifiListV3Fragment. The
 * ConnectivityManager and the hand-off field nc live on SetupActivity, and initScanning sets the
 * manager that the click paths use.
 */
package io.belvetia.ui.fragments.install;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.service.Constants;
import io.belvetia.service.V3iAPI;
import io.belvetia.service.response.DeviceIdResponse;
import io.belvetia.ui.SetupActivity;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit.Call;
import retrofit.Retrofit;

public class NetworkAssistFragment extends Fragment {

    private static String TAG = NetworkAssistFragment.class.getSimpleName();
    /**
     * Holds the pending device-id call so its failure handler can cancel it.
     */
    private Call<DeviceIdResponse> v3i;
    @BindView(R.id.continue_button) Button continueButton;
    @BindView(R.id.searching_beam_layout) ConstraintLayout progressContainer;
    @BindView(R.id.status_message) TextView statusTxt;

    protected SetupState state;

    /**
     * Chooses what the continue button does: false starts a network search, true fetches the
     * device id. Only onAvailable sets it; onLost and a non-empty id clear it.
     */
    private boolean connectedToBeam = false;
    /**
     * Set once the network is requested. The request is released when the user leaves this step
     * before it is handed on to the activity.
     */
    private boolean requested = false;
    private NetworkRequest request;
    private NetworkSpecifier specifier;
    /**
     * Last network reported by onAvailable, bound again in getDeviceID.
     */
    private Network networkConnected;
    /**
     * The host activity, set in onAttach; onCreateView uses it, so attach must come first.
     */
    private SetupStateChangeListener callback;


    /**
     * The argument bundle stays empty; the fragment reads no arguments.
     */
    public static NetworkAssistFragment newInstance() {
        NetworkAssistFragment f = new NetworkAssistFragment();
        // Supply parameters as an argument.
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wifi_assist, container, false);

        ButterKnife.bind(this, rootView);

        // Runs each time the view is created, including when the user comes back from the list
        // screen on the back stack.
        callback.onStepChanged(SetupStep.NETWORK_ASSIST);
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SetupActivity activity = (SetupActivity) getActivity();
        try {
            this.callback = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SetupStateChangeListener");
        }
    }

    @Override public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Resets the button after a return to this step, while any earlier search state stays as
        // it was.
        initScanning();
        hideStatusMessage();
    }

    @Override public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override public void onDestroyView() {
        // Only a search started here and not yet handed to the activity in getWifiList is
        // released. Once handed on, the activity holds the callback and the request stays
        // registered after this view is gone. Clearing requested keeps a second pass from
        // unregistering the callback again.
        if (requested && ((SetupActivity) getActivity()).nc != networkCallback) {
            ((SetupActivity) getActivity()).connectivityManager.unregisterNetworkCallback(networkCallback);
            requested = false;
        }
        super.onDestroyView();
    }

    private void hideStatusMessage() {
        continueButton.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
    }

    private void setStatusMessage(String status) {
        continueButton.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        statusTxt.setText(status);
    }

    @OnClick(R.id.continue_button) void onContinueButtonClick() {
        Log.e(TAG, "Connected to beam: " + connectedToBeam);
        if (!connectedToBeam) {
            scanForDevices();
            setStatusMessage(getString(R.string.searching_beam));
        } else {
            getDeviceID();
        }

    }

    /**
     * Builds the request only; nothing is searched until a click. Unbinding the process undoes a
     * binding from an earlier visit, so traffic uses the default network until a Beam network is
     * found again.
     */
    public void initScanning() {
        specifier =
            new WifiNetworkSpecifier.Builder()
                .setSsidPattern(new PatternMatcher("Beam", PatternMatcher.PATTERN_PREFIX))
                .build();

        // NetworkRequest.Builder asks for internet capability by default; removing it lets a
        // local-only access point such as the device's own network match. With the prefix pattern,
        // "Beam1234" matches but "MyBeam" does not.
        request =
            new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build();

        ((SetupActivity) (getActivity())).connectivityManager =
            (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        ((SetupActivity) (getActivity())).connectivityManager.bindProcessToNetwork(null);
    }

    private void scanForDevices() {
        // The timeout is 2 * 60 * 1000 = 120000 ms; if no matching network appears within two
        // minutes, onUnavailable brings the button back. Setting requested lets onDestroyView
        // release the request.
        Log.i(TAG, "searchForDevices: Starting WiFi search...");
        ((SetupActivity) (getActivity())).connectivityManager.requestNetwork(request, networkCallback, 2 * 60 * 1000);
        requested = true;
    }

    private void getWifiList(){
        // Handing networkCallback to the activity makes onDestroyView, which runs when this
        // fragment is replaced, leave the request registered. The process stays bound to the
        // network chosen in onAvailable.
        setStatusMessage(getString(R.string.setup_connection_searching_nerby));

        ((SetupActivity)(getActivity())).nc = networkCallback;

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Allows 30 s to connect and 45 s per read.
        OkHttpClient client =
            new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();

        URL url = null;

        try {
            url = new URL(Constants.V3Device.DEVICE_URL + Constants.V3Device.ENDPOINTS_NETLIST);
        } catch (MalformedURLException e) {
            hideStatusMessage();
            e.printStackTrace();
        }

        Request request = new Request.Builder()
            .url(url)
            .build();

        Log.e(TAG, request.toString());

        // OkHttp runs these callbacks on a background thread, so view changes go through
        // runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override public void onFailure(okhttp3.Call call, IOException e) {
                e.printStackTrace();
                Log.e(TAG, "getWifiList.onFailure: " + e.getMessage());
                // The button comes back, so the user can search and ask again.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(NetworkAssistFragment.this::hideStatusMessage);
                }
            }
            @Override public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The body can be read only once; the raw text is what goes to WifiListV3Fragment.
                String episodesXmlStream = response.body().string();
                // An error status carries no network list.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The user may have left this step while the list loaded. The list can also
                // arrive after the app has gone to the background.
                if (!isAdded()) return;
                // State loss is allowed because the reply may come after the state was saved. With
                // the back stack entry, Back returns to this step.
                NetworkAssistFragment.this.getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, WifiListV3Fragment.newInstance(episodesXmlStream))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            }
        });
    }


    /**
     * Binds again because onResume clears the binding while connectedToBeam can still be true, for
     * example after leaving and coming back. The button reads "try again" before the call, so it
     * shows that text when it reappears after a failure.
     */
    private void getDeviceID() {
        ((SetupActivity) (getActivity())).connectivityManager.bindProcessToNetwork(networkConnected);
        continueButton.setText(getString(R.string.setup_connection_try_again_btn));
        Log.e(TAG, "getDeviceID");
        setStatusMessage(getString(R.string.setup_connection_wait));

        v3i = new V3iAPI().getDeviceId();

        Log.e(TAG, v3i.toString());

        v3i.enqueue(new retrofit.Callback<DeviceIdResponse>() {
            @Override
            public void onResponse(retrofit.Response<DeviceIdResponse> response, Retrofit retrofit) {

                // A missing body gives no id; the button returns for another try.
                if (response.body() == null) {
                    hideStatusMessage();
                    return;
                }

                if (!response.body().deviceid.equals("")) {
                    Log.e(TAG, "getDeviceID: " + response.body().deviceid);
                    setStatusMessage(getString(R.string.setup_connection_device_info));

                    // The activity gets the id before the list is fetched. Clearing
                    // connectedToBeam makes a later click on this step search for the network
                    // again.
                    callback.onBlackboxCodeChanged(response.body().deviceid);
                    connectedToBeam = false;

                    getWifiList();
                    return;
                }
                // So does an empty id.
                hideStatusMessage();
            }


            @Override
            public void onFailure(Throwable e) {
                // Ends with the button visible again for another try.
                v3i.cancel();
                setStatusMessage(getString(R.string.setup_connection_try_again_btn));
                hideStatusMessage();
                Log.e(TAG, "getDeviceID: " + e.getMessage());
            }
        });
    }


    /**
     * Public and final so SetupActivity can hold this exact instance in nc and onDestroyView can
     * compare it. ConnectivityManager calls it off the main thread, so view work is posted to the
     * UI thread.
     */
    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            Log.w(TAG, "networkCallback:");
            // The callback can outlast the screen that asked for it.
            if (getActivity() == null) return;
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideStatusMessage();
                }
            });
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Log.i(TAG, "networkCallback: " + network.toString());
            if (getActivity() == null) return;

            ((SetupActivity) (getActivity())).connectivityManager.bindProcessToNetwork(network);
            // After this binding, HTTP calls from this process go over the Beam network even
            // though it has no internet.
            networkConnected = network;

            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "Connected to BEAM");
                    // Switches the button to its second stage, which fetches the device id.
                    connectedToBeam = true;
                    continueButton.setText(getString(R.string.setup_connection_continue_setup));
                    hideStatusMessage();
                }
            });
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.e(TAG, "networkCallback: onLost - " + network);
            if (getActivity() == null) return;
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The next click requests the network again.
                    connectedToBeam = false;
                    hideStatusMessage();
                }
            });
        }
    };
}
