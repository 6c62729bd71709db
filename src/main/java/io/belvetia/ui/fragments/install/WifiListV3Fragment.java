/*
 * Shows the Wi-Fi networks a device reported, lets the user pick one, and fetches a fresh list
 * from the device on request. A raw netlist string, passed to the constructor or read back from
 * persisted setup state, is parsed by listNetworks into WifiNetwork items inside initUi. initUi
 * then shows either the list or a try-again view. Picking a row writes the name and security code
 * into the shared SetupState and reports them through the host's SetupStateChangeListener. Scan
 * again shows a progress dialog while rescanNetworks fetches the list over HTTP: a successful body
 * replaces netlist and reruns initUi on the UI thread, and other failures end in showErrorDialog.
 */
package io.belvetia.ui.fragments.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.adapters.WifiListAdapter;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.models.WifiNetwork;
import io.belvetia.persistence.Persist;
import io.belvetia.service.Constants;
import io.belvetia.ui.SetupActivity;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WifiListV3Fragment extends Fragment {

    @BindView(R.id.wifi_list_v3_listView)
    ListView wifiList;

    @BindView(R.id.save_button)
    Button saveBtn;

    @BindView(R.id.try_again_button)
    Button tryAgain;

    @BindView(R.id.wifi_list_v3_instruction)
    TextView instruction;

    @BindView(R.id.wifi_list_v3_title)
    TextView title;

    @BindView(R.id.scan_again_button)
    Button scanAgain;

    /**
     * The host activity, set in onAttach; initUi and the row click listener report the step,
     * netlist and credentials through it, so onAttach must run first.
     */
    private SetupStateChangeListener callback;
    WifiListAdapter wifiAdapter;
    /**
     * Shared setup state loaded in onCreate; initUi reads its netlist and a row click writes
     * wifiName and wifiSecurity into it.
     */
    SetupState state;
    /**
     * Raw list text: entries separated by the SSID marker used in listNetworks, each a
     * one-character security code followed by the SSID.
     */
    String netlist;
    /**
     * Rebuilt empty on every initUi call, so repeated calls never duplicate rows; its size picks
     * the visible layout and gates onTryAgainButtonClick.
     */
    ArrayList<WifiNetwork> wifiItems;
    /**
     * Progress dialog from onScanAgainButtonClick; the rescan callbacks and showErrorDialog read
     * and dismiss it, so they rely on a scan having created it.
     */
    ProgressDialog dialog;


    /**
     * netlist lives only in a field, not in arguments; a fragment the system recreates through the
     * no-argument constructor starts with netlist null and can only use the persisted list.
     */
    public WifiListV3Fragment(String netlist) {
        Log.e("test", "Constructor");
        this.setNetlist(netlist);
    }

    public WifiListV3Fragment() {
    }

    public static WifiListV3Fragment newInstance(String netlist) {

        return new WifiListV3Fragment(netlist);
    }

    public static WifiListV3Fragment newInstance() {

        return new WifiListV3Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loaded before the view exists because initUi dereferences state; onCreate always
        // precedes onCreateView.
        state = Persist.getSetupState();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wifi_list_v3, container, false);
        ButterKnife.bind(this, view);

        // The list is built before the step is reported, and the step is reported again each time
        // the view is recreated.
        initUi();
        callback.onStepChanged(SetupStep.WIFI_LIST_V3);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list from the current netlist, so one received from a rescan is kept when
        // returning to this screen.
        initUi();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast to SetupActivity happens outside the try; the try only wraps the cast to
        // SetupStateChangeListener.
        SetupActivity activity = (SetupActivity) getActivity();
        try {
            callback = (SetupStateChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SetupStateChangeListener");
        }
    }

    private void initUi() {
        wifiItems = new ArrayList<>();
        // Replaces the calling thread's policy with one that permits every operation.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Log.e("test", String.valueOf(wifiItems.size()));

        // An explicit netlist wins and is pushed to the activity; only when it is null is the
        // persisted list loaded, so each call parses at most once.
        if (netlist != null) {
            callback.onNetlistChanged(netlist);
            listNetworks();
        }
        if (state.netlist != null && netlist == null) {
            this.netlist = Persist.getNetlist();
            listNetworks();
        }

        // Nothing parsed, or no netlist at all, shows the try-again view and hides the list and
        // save button.
        if (wifiItems.size() == 0) {
            tryAgain.setVisibility(View.VISIBLE);
            tryAgain.setEnabled(true);
            wifiList.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);
            title.setText("CANNOT FIND NETWORKS");
            instruction.setText("We had trouble gathering WiFi networks, please try scanning again.");
            saveBtn.setText("TRY AGAIN");
        } else {
            wifiList.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.VISIBLE);
            tryAgain.setVisibility(View.GONE);
            title.setText(R.string.setup_connection_select_wifi);
            instruction.setText(R.string.fragment_update_wifi_choose_network);
            saveBtn.setText(R.string.wifi_list_v3_continue_button);
            wifiAdapter = new WifiListAdapter(getActivity(), wifiItems);
            wifiList.setAdapter(wifiAdapter);
            wifiList.setDivider(null);

            ViewGroup.LayoutParams layoutParams = wifiList.getLayoutParams();
            // Rows are 55dp, capped at five: 3 networks give 165dp, 8 networks give 275dp and the
            // list scrolls.
            layoutParams.height = dp2px((wifiItems.size() < 5) ? (wifiItems.size() * 55) : 275);
            wifiList.setLayoutParams(layoutParams);

            // getItem(0) exists here because this branch only runs with at least one network.
            wifiAdapter.getItem(0).setDivider(0);
            wifiAdapter.notifyDataSetChanged();

            wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Position of the previously highlighted row, -1 for none, so only one row stays
                // highlighted; each initUi creates a new listener, which starts with no selection.
                int aux = -1;

                @Override
                public void onItemClick(
                        AdapterView<?> g, View v, final int position, long id) {
                    if (aux != -1) {
                        wifiAdapter.getItem(aux).setVisibility(View.INVISIBLE);
                        wifiAdapter.getItem(aux).setColor("#000000");
                        wifiAdapter.getItem(aux).setBold(false);
                    }
                    aux = position;

                    wifiAdapter.getItem(position).setVisibility(View.VISIBLE);
                    wifiAdapter.getItem(position).setColor("#12B7E2");
                    wifiAdapter.getItem(position).setBold(true);
                    wifiAdapter.notifyDataSetChanged();

                    state.wifiName = wifiAdapter.getItem(position).getWifiName();
                    // The adapter label looks like "(WEP)"; the parentheses are stripped and the
                    // word mapped back to its code, here "1", and an unknown label gives "". The
                    // password is reported empty.
                    state.wifiSecurity = securityType(wifiAdapter.getItem(position).securityType().replaceAll("[()]", ""));
                    callback.onWifiCredentialsChanged(state.wifiName, "", state.wifiSecurity);
                    // The save button turns on with the first pick and stays on.
                    if (!saveBtn.isEnabled()) {
                        saveBtn.setEnabled(true);
                        saveBtn.setBackgroundResource(R.drawable.blue_button);
                    }
                }
            });
        }
    }

    @OnClick(R.id.try_again_button)
    void onTryAgainButtonClick() {
        // The button is only visible when the list is empty, and the same check guards navigation.
        if (wifiItems.size() == 0) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, WifiTipsV3Fragment.newInstance())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @OnClick(R.id.save_button)
    void onSaveButtonClick() {
        // The chosen network is already in state and was reported on the row click.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, WifiCredentialsV3Fragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    @OnClick(R.id.scan_again_button)
    void onScanAgainButtonClick() {
        // The progress dialog stays up until a response arrives or showErrorDialog dismisses it.
        // Cancel closes the dialog; it does not stop a request in flight, but no further
        // request is sent after a timeout.
        dialog = ProgressDialog.show(requireContext(), "", getString(R.string.fragment_fragment_wifi_list_v3), true);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.help_add_door_wireless_cancel_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
        try {
            // Only a bad URL fails here; network errors arrive later on the OkHttp callback
            // thread.
            rescanNetworks();
        } catch (MalformedURLException e) {
            showErrorDialog();
        }
    }

    /**
     * Maps a security label back to its one-character code; the inverse of securityType(char).
     */
    public String securityType(String type) {
        switch (type) {
            case "WPA":
                return "2";
            case "WEP":
                return "1";
            case "Open":
                return "0";
            default:
                return "";
        }
    }

    private int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 55dp at density 1.5 gives 82.5
        // + 0.5, so 83px.
        return (int) ((dp * this.getResources().getDisplayMetrics().density) + 0.5F);
    }

    private void setNetlist(String netlist) {
        this.netlist = netlist;
    }

    private void listNetworks() {
        // Parsing stops at the first "X" or empty entry, ignoring everything after it. Entry
        // "2Home" becomes WifiNetwork("Home", "(WPA)"); an unknown code gives "()".
        String[] networks = netlist.split("</@ADGssid@>");
        for (String network : networks) {
            Log.e("NETWORK", network);
            if (network.equals("X") || (network.isEmpty())) {
                break;
            }
            Log.e("test", String.valueOf(network.charAt(0)));
            Log.e("test2", "Security type: " + securityType(network.charAt(0)));
            wifiItems.add(new WifiNetwork(network.substring(1), "(" + securityType(network.charAt(0)) + ")"));
        }
    }

    /**
     * Builds a new client on every call, including each timeout retry.
     */
    private void rescanNetworks() throws MalformedURLException {
        // Connect and read each time out after 15 seconds. A failure whose message is "timeout"
        // sends the request again while the progress dialog is showing; any other failure shows
        // the error dialog.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        URL url = new URL(Constants.V3Device.DEVICE_URL + Constants.V3Device.ENDPOINTS_NETLIST);
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ERROR", e.getMessage());
                if (e.getMessage().equalsIgnoreCase("timeout")) {
                    if (!dialog.isShowing()) {
                        return;
                    }
                    try {
                        rescanNetworks();
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // getActivity is null once the fragment is detached, and then no error dialog
                    // is shown.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog();
                                }
                            });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read before the status check, so it is consumed in both cases.
                final String text = response.body().string();
                Log.e("test", text);
                // An error status carries no network list.
                if (!response.isSuccessful()) {
                    // The message reads like "HTTP 500", never "timeout", so an error status goes
                    // to the error dialog instead of retrying.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Dismissed on the callback thread before the activity check, so the dialog closes
                // even if the fragment has been detached.
                dialog.dismiss();
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With netlist now non-null, initUi reports it to the activity and parses
                        // it; the old adapter is dropped first.
                        setNetlist(text);
                        wifiList.setAdapter(null);
                        initUi();
                    }
                });
            }
        });
    }

    private void showErrorDialog() {
        // Closes the scan progress dialog first; confirming the error dialog opens the tips
        // screen.
        dialog.dismiss();

        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.wifi_credentials_v3_error_title)
                .setMessage(R.string.wifi_credentials_v3_error_message)
                .setPositiveButton(R.string.wifi_Credentials_v3_error_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requireFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, WifiTipsV3Fragment.newInstance())
                                .addToBackStack(null)
                                .commit();
                    }
                }).show();
    }

    /**
     * Maps a one-character security code to the label shown in the list; any other character gives
     * "".
     */
    private String securityType(char charAt) {
        switch (charAt) {
            case '2':
                return "WPA";
            case '1':
                return "WEP";
            case '0':
                return "Open";
            default:
                return "";
        }
    }
}
