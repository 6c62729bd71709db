/*
 * Shows an AlertDialog listing WiFi network names and passes the chosen name to the target
 * fragment. newInstance stores the names in the arguments bundle, onCreate reads them back into
 * networkNames, and onCreateDialog builds the item list from that array. The caller must set a
 * target fragment before showing, because the item click casts it to SetupWifiFragment.
 */
package io.belvetia.ui.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.belvetia.R;
import io.belvetia.ui.fragments.install.SetupWifiFragment;

/**
 * Class that shows a WiFi selection dialog
 */


public class WifiDialog extends DialogFragment {


    private String[] networkNames;
    private DialogInterface.OnClickListener listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments created by newInstance; the key "names" must match the one written
        // there.
        networkNames = getArguments().getStringArray("names");
    }

    /**
     * Creates new instance of the dialog
     *
     * @param names string values of the WiFi networks
     * @return dialog instance
     */
    public static WifiDialog newInstance(String[] names) {
        WifiDialog dialog = new WifiDialog();

        Bundle bundle = new Bundle();
        bundle.putStringArray("names", names);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.setup_connection_select_network));
        builder.setItems(networkNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The cast needs a target fragment of type SetupWifiFragment; tapping item which=2
                // reports networkNames[2].
                SetupWifiFragment listener = (SetupWifiFragment) getTargetFragment();
                listener.onWifiSelected(networkNames[which]);
            }
        });

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    public interface WifiDialogListener {
        void onWifiSelected(String wifi);
    }
}
