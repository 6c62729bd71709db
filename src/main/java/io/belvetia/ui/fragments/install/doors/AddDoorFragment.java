package io.belvetia.ui.fragments.install.doors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.ui.fragments.install.SetupDoorsFragment;

/**
 * First page of the setup door steps: adding a wireless sensor goes on to scanning its code. The
 * parent must be a SetupDoorsFragment.
 */
public class AddDoorFragment extends Fragment {

    @BindView(R.id.add_wired_button)
    Button wiredBtn;
    @BindView(R.id.add_wireless_button)
    Button wirelessBtn;

    public static AddDoorFragment newInstance() {
        return new AddDoorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_add_door, container, false);
        ButterKnife.bind(this, view);
        // Setup registers wireless sensors only (SetupDoorsFragment.onDoorNamed), so the wired
        // choice is not offered here.
        wiredBtn.setVisibility(View.GONE);
        return view;
    }

    @OnClick(R.id.add_wireless_button)
    void onAddWirelessButtonClicked() {
        ((SetupDoorsFragment) getParentFragment()).showScannerView();
    }
}
