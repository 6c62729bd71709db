/*
 * Shows a Wi-Fi tips screen with one continue button that leads to device selection. On attach it
 * reports the WIFI_TIPS step straight to SetupActivity. Continue disables itself and replaces the
 * fragment container with SetupChooseDeviceFragment, adding the change to the back stack.
 */
package io.belvetia.ui.fragments.install;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.ui.SetupActivity;
import io.belvetia.util.SetupStep;

public class WifiTipsFragment extends Fragment {

  @BindView(R.id.continue_button)
  Button continueButton;

    public static WifiTipsFragment newInstance() {

        WifiTipsFragment fragment = new WifiTipsFragment();
        // Arguments are set but empty; no state is passed.
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wifi_tips, container, false);
        ButterKnife.bind(this, view);

        // Re-enabled on each view creation because a click disables it, so the button works again
        // after coming back through the back stack.
        continueButton.setEnabled(true);

      return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SetupActivity or this cast throws; the step is reported on attach,
        // before the view exists.
        SetupActivity activity = (SetupActivity) getActivity();
        activity.onStepChanged(SetupStep.WIFI_TIPS);
    }

  @OnClick(R.id.continue_button)
  void onContinueButtonClick() {

      Log.e("WIFITIPS", "onContinueButtonClick");
      // Disabled before the transaction so a second tap cannot start another navigation.
      continueButton.setEnabled(false);


      getParentFragmentManager()
              .beginTransaction()
              .replace(R.id.fragment_container, SetupChooseDeviceFragment.newInstance())
              .addToBackStack(null)
              .commit();
  }
}
