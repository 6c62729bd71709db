/*
 * Polls a device over the local network, first for its device id and then for its Wi-Fi network
 * list, and opens the network-list step with the list's JSON once it arrives. A three-second timer
 * (delayCdt) paces every request. When it finishes it asks for the device id until one is known,
 * then for the network list, and failures or empty replies restart it while it is set, so requests
 * repeat every three seconds. A separate five-minute timer (cdt) shows a check-Wi-Fi hint with
 * help links each time it runs out. Pausing or stopping cancels the pending request and clears
 * delayCdt, which ends the loop, and resuming starts it again.
 */
package io.belvetia.ui.fragments.install;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvinia.beacon.Beacon;
import com.melvinia.beacon.ui.BeaconActivity;

import io.belvetia.R;
import io.belvetia.helpers.InternetHelper;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.persistence.Persist;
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

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit.Call;
import retrofit.Retrofit;

public class WifiTipsV3Fragment extends Fragment {

    /**
     * Pending device-id request, kept so the pause, stop and five-minute paths can cancel it. It
     * is null until the first device-id request.
     */
    Call<DeviceIdResponse> v3i;
    @BindView(R.id.searching_beam)
    TextView searchingBeam;
    @BindView(R.id.progress_bar_wifi_setup)
    ProgressBar wifiSetup;
    @BindView(R.id.need_help_text)
    TextView needHelp;
    @BindView(R.id.image_button_help)
    ImageButton needHelpBtn;
    /**
     * cdt is the five-minute hint timer and delayCdt the three-second pacing timer. A null
     * delayCdt means polling has stopped, and the failure handlers check for that before
     * restarting it.
     */
    CountDownTimer cdt, delayCdt;
    SetupState state;
    private SetupStateChangeListener callback;
    /**
     * Set once a non-empty device id arrives. From then on each delay ends in a network-list
     * request instead of another device-id request.
     */
    private boolean hasV3Responded = false;

    public static WifiTipsV3Fragment newInstance() {
        WifiTipsV3Fragment fragment = new WifiTipsV3Fragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SetupActivity: its setup state is read here, and it receives the
        // step, network-list and device-id updates through callback.
        SetupActivity act = (SetupActivity) getActivity();
        state = act.getState();
        try {
            callback = act;
        } catch (ClassCastException e) {
            throw new ClassCastException(act.toString() + " must implement SetupStateChangeListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wifi_tips_v3, container, false);
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callback.onNetlistChanged("");
        // Starts the first three-second delay. onResume runs after this, finds delayCdt set and
        // does not start a second one.
        delayResponse();

        // 300000 ms is five minutes, and the 5000 ms ticks do nothing. onFinish restarts this
        // timer, so the hint is set again every five minutes until a received list cancels it or
        // the view is destroyed.
        cdt = new CountDownTimer(300000L, 5000L) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Stops the pending device-id call, if one was made, before the check-wifi hint is
                // shown.
                if (v3i != null)
                    v3i.cancel();
                String text = getString(R.string.setup_connection_check_wifi);
                searchingBeam.setText(text);
                needHelpBtn.setVisibility(View.VISIBLE);
                needHelp.setVisibility(View.VISIBLE);
                cdt.start();
            }
        }.start();
    }

    @Override
    public void onPause() {
        if (v3i != null)
            v3i.cancel();
        if (delayCdt != null)
            delayCdt.cancel();

        // Clearing delayCdt stops the polling loop. Callbacks that arrive later find it null and
        // do not restart it, and onResume uses null as its cue to start a new delay.
        delayCdt = null;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a pause or stop has cleared the delay, so resuming never runs two pacing
        // timers.
        if(delayCdt == null) {
            delayResponse();
        }
    }

    @Override
    public void onStop() {
        if (v3i != null)
            v3i.cancel();
        if (delayCdt != null)
            delayCdt.cancel();

        delayCdt = null;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The hint timer belongs to this view, and a later view starts its own.
        if (cdt != null)
            cdt.cancel();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        // In androidx, super.onAttach(context) calls the Activity overload above when the host is
        // an activity, so state and callback are already set when the step change is reported.
        super.onAttach(context);

        ((SetupActivity) getActivity()).onStepChanged(SetupStep.CHECK_WIFI_V3);
    }

    /**
     * Opens the Beacon help screen, identified by the saved email, when the phone has a
     * connection; otherwise a toast asks for one. The help text below does the same.
     */
    @OnClick({R.id.image_button_help})
    void onHelpBtnClick() {
        if (InternetHelper.hasActiveConnection(getContext())) {
            Beacon.identify(Persist.getEmail());
            BeaconActivity.open(getContext());
        } else {
            Toast.makeText(getContext(), R.string.active_connection, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick({R.id.need_help_text})
    void onHelpTextClick() {
        if (InternetHelper.hasActiveConnection(getContext())) {
            Beacon.identify(Persist.getEmail());
            BeaconActivity.open(getContext());
        } else {
            Toast.makeText(getContext(), R.string.active_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the network list with a plain OkHttp GET, allowing 10 seconds each to connect and to
     * read. OkHttp runs both callbacks off the main thread.
     */
    private void getWifiList() throws MalformedURLException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .build();
        // A MalformedURLException from these two constants reaches delayResponse, which only logs
        // it, so no timer is restarted and polling stops.
        URL url = new URL(Constants.V3Device.DEVICE_URL + Constants.V3Device.ENDPOINTS_NETLIST);
        Request _request = new Request.Builder()
                .url(url)
                .build();

        okhttp3.Call call = client.newCall(_request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e("ERROR", e.getMessage());

                // A failed request waits another three seconds and tries again, unless a pause or
                // stop has already cleared delayCdt.
                if(delayCdt != null) {
                    delayCdt.cancel();
                }

                if(delayCdt != null) {
                    delayCdt.start();
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The body is read in full before the status check. It can be read only once, and
                // this same text is what the next screen receives.
                String json = response.body().string();
                Log.e("getWifiList.onResponse", json);
                // An error status carries no network list: it is asked again, as after a failure.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Once a list arrives, the hint timer stops for good.
                cdt.cancel();
                cdt = null;

                // A pause has already cancelled and cleared the delay.
                if (delayCdt != null)
                    delayCdt.cancel();
                delayCdt = null;

                // Added to the back stack so Back returns to this step, unless the user has left
                // it. The list can arrive after the app has gone to the background.
                if (!isAdded()) return;
                // The raw JSON text goes to WifiListV3Fragment, which replaces this one in the
                // container. commitAllowingStateLoss lets the commit proceed even after the state
                // has been saved.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, WifiListV3Fragment.newInstance(json))
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * Starts a three-second timer whose end chooses the next request: the device id while none is
     * known, otherwise the network list. Each request's callbacks restart this same timer, which
     * forms the retry loop.
     */
    private void delayResponse() {
        Log.e("FLAG", "Delay response");
        if(delayCdt != null) {
            delayCdt = null;
        }

        // 3000 ms in total, logging the time left every 1000 ms.
        delayCdt = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("FLAG", "Delay response TICK " + millisUntilFinished);
            }

            @Override
            public void onFinish() {

                // A blackbox code already held in the setup state counts as a known id, so the
                // device-id request is skipped. Example: with blackboxCode null and no reply yet,
                // the id is asked for; once a reply sets hasV3Responded, the next finish fetches
                // the list.
                if(!hasV3Responded && state.blackboxCode == null) {
                    Log.e("FLAG", "DEVICE ID");
                    getDeviceID();
                } else {
                    Log.e("FLAG", "WIFI LIST");
                    try {
                        getWifiList();
                    } catch (MalformedURLException e) {
                        Log.e("ERROR", e.getMessage());
                    }
                }
            }
        }.start();
    }

    private void getDeviceID() {
        v3i = new V3iAPI().getDeviceId();

        v3i.enqueue(new retrofit.Callback<DeviceIdResponse>() {
            @Override
            public void onResponse(retrofit.Response<DeviceIdResponse> response, Retrofit retrofit) {
                // A reply is accepted only with a body and a non-empty deviceid, and the id is
                // passed to the host as the blackbox code.
                if (response.body() != null && !response.body().deviceid.equals("")) {
                    Log.e("DEVICE", response.body().deviceid);
                    callback.onBlackboxCodeChanged(response.body().deviceid);
                    hasV3Responded = true;

                    // With hasV3Responded now true, restarting the delay makes the network list
                    // the request sent three seconds later.
                    delayCdt.cancel();
                    delayCdt.start();
                    return;
                }
                // A reply with no body or an empty id, as from a controller still starting, is
                // asked again, as after a failure.
                onFailure(new IOException("No device id"));
            }

            @Override
            public void onFailure(Throwable t) {
                // Retries after three seconds if delayCdt is still set. After a pause it is null,
                // and the loop ends here.
                v3i.cancel();
                if(delayCdt != null) {
                    delayCdt.cancel();
                    delayCdt.start();
                }
                Log.e("ERROR", t.getMessage());
            }
        });
    }

}
