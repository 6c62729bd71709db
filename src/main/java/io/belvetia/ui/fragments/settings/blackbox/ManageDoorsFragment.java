/*
 * Shows the doors of one blackbox device in a list and closes itself when the close button is
 * tapped. onCreate reads the device from the arguments, and onCreateView binds the views and
 * builds the list adapter from that device, so the arguments must be set before the fragment is
 * created.
 */
package io.belvetia.ui.fragments.settings.blackbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.adapters.BlackboxDoorListAdapter;
import io.belvetia.models.Device;

public class ManageDoorsFragment extends Fragment {

    @BindView(R.id.blackboxes_menu)
    ListView doorsLV;

    Device blackbox;
    BlackboxDoorListAdapter adapter;

    /**
     * No arguments are attached here, so the caller must supply a bundle holding a "device"
     * parcelable before the fragment is added.
     */
    public static ManageDoorsFragment newInstance() {
        return new ManageDoorsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView, so blackbox is ready when initUi builds the adapter.
        this.blackbox = getArguments().getParcelable("device");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blackbox_detail, container, false);
        ButterKnife.bind(this, view);
        initUi();
        return view;
    }

    @OnClick(R.id.close_button)
    void onCloseButtonClicked(Button button) {
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * The adapter is built once for each view creation from the device read in onCreate.
     */
    private void initUi() {
        adapter = new BlackboxDoorListAdapter(getActivity(), blackbox);
        doorsLV.setAdapter(adapter);
        doorsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
}
