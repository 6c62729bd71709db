/*
 * Shows the Wi-Fi update instructions step. On attach it reports UPDATE_WIFI_V3 to the host
 * SetupActivity, and its continue button replaces the screen with NetworkAssistFragment or
 * WifiTipsV3Fragment depending on AppUtil.isApiQOrHigher, adding the change to the back stack.
 */
package io.belvetia.ui.fragments.install;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.ui.SetupActivity;
import io.belvetia.util.AppUtil;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;

/**
 * Setup step that shows the Wi-Fi update instructions and then continues to the network assist
 * screen on Android Q or higher, or to the Wi-Fi tips screen otherwise.
 */
public class UpdateWifiV3Instructions extends Fragment {

  private SetupStateChangeListener callback;
  private SetupState state;
  private String TAG = "UpdatedWiFiV3Instructions";

  /**
   * Gives the fragment an empty arguments bundle; nothing in it is read here.
   */
  public static UpdateWifiV3Instructions newInstance() {
    UpdateWifiV3Instructions fragment = new UpdateWifiV3Instructions();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // requireActivity throws if the fragment has no activity; the cast assumes the host is
    // SetupActivity.
    SetupActivity setupActivity = (SetupActivity) requireActivity();
    state = setupActivity.getState();
    try {
      callback = setupActivity;
      callback.onStepChanged(SetupStep.UPDATE_WIFI_V3);
    } catch (ClassCastException e) {
      throw new ClassCastException(setupActivity.toString() + " must implement SetupStateChangeListener");
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with no parent, so the container plays no part in the root view's layout
    // parameters.
    View v = View.inflate(getContext(), R.layout.fragment_update_wifi_v3_instructions, null);
    ButterKnife.bind(this, v);
    return v;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Logs which branch it takes under TAG, then moves to the matching screen.
   */
  @OnClick(R.id.continue_button) void onContinueButtonClick() {
    if (AppUtil.isApiQOrHigher()) {
      Log.e(TAG, "isApiQOrHigher");
      loadFragment(NetworkAssistFragment.newInstance());
    } else {
      Log.e(TAG, "!isApiQOrHigher");
      loadFragment(WifiTipsV3Fragment.newInstance());
    }
  }

  /**
   * Replaces the content of fragment_container and keeps the previous screen on the back stack, so
   * Back returns to these instructions.
   */
  private void loadFragment(Fragment fragment) {
    getParentFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit();
  }
}
