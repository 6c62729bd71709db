package io.belvetia.ui.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import io.belvetia.R;
import io.belvetia.ui.fragments.wifi.UpdateWifiFragment;

/**
 * Dialog showing list of available networks.
 * The chosen network name is passed to the target fragment.
 */
public class UpdateWifiDialog extends DialogFragment {

    /**
     * Network names are restored from the arguments in onCreate, so they survive the dialog being
     * recreated.
     */
    private String[] networkNames;
    private DialogInterface.OnClickListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkNames = getArguments().getStringArray("names");
    }

    /**
     * The array is stored in the arguments instead of a field so the system can rebuild the dialog
     * with it.
     */
    public static UpdateWifiDialog newInstance(String[] networkNames) {
        UpdateWifiDialog wifiDialog = new UpdateWifiDialog();
        Bundle args = new Bundle();
        args.putStringArray("names", networkNames);
        wifiDialog.setArguments(args);

        return wifiDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.setup_connection_select_network))
                .setItems(networkNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((UpdateWifiFragment)getTargetFragment()).onWifiSelected(networkNames[which]);
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /*
    * Receives the name of the network selected in this dialog.
    */
    public interface WifiDialogListener {
        public void onWifiSelected(String networkName);
    }
}
