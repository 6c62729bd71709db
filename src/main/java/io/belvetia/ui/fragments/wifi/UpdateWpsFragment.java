package io.belvetia.ui.fragments.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;

/**
 * Wi-Fi update by WPS: takes the WPS PIN and hands it to BlinkUpPrepareFragment in WPS mode.
 */
public class UpdateWpsFragment extends Fragment {

    @BindView(R.id.pin_code)
    EditText wpsPinField;
    @BindView(R.id.begin_button)
    Button beginButton;

    public static UpdateWpsFragment newInstance() {
        return new UpdateWpsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_wps, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.begin_button)
    void onBeginButtonClicked() {
        // In WPS mode BlinkUpPrepareFragment sends the PIN, passed as its password, with no SSID.
        getFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.wifi_container,
                        BlinkUpPrepareFragment.newInstance(null, wpsPinField.getText().toString(), true))
                .commit();
    }
}
