/*
 * Prepares and starts BlinkUp setup of a device through the screen. On attach it takes the setup
 * state from the hosting SetupActivity and reports the PREPARE_WIFI step. onResume fetches the
 * BlinkupController singleton that the begin and clear buttons use. Both of those buttons first
 * check the display refresh rate, and above 60 they show a dialog pointing to display settings
 * instead of going on. The begin path hands the Wi-Fi name and password from the state to the
 * controller; the WPS button swaps in a different setup screen.
 */
package io.belvetia.ui.fragments.install;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarevel.blinkup.BlinkupController;
import com.drarevel.blinkup.ServerErrorHandler;

import io.belvetia.R;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.service.Constants;
import io.belvetia.ui.ConnectionActivity;
import io.belvetia.ui.SetupActivity;
import io.belvetia.util.SetupState;
import io.belvetia.util.SetupStep;

public class BlinkUpPrepareFragment extends Fragment {
  private static final String TAG = "BlinkUpPrepare";

  @BindView(R.id.begin_button)
  Button beginButton;

  @BindView(R.id.title)
  TextView titleLabel;

  private BlinkupController blinkup;

  private SetupStateChangeListener callback;

  private SetupState state;

  public static BlinkUpPrepareFragment newInstance() {
    return new BlinkUpPrepareFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The hosting activity must be a SetupActivity, whose state and step reporting this fragment
    // relies on.
    SetupActivity activity = (SetupActivity)getActivity();
    this.state = activity.getState();
    try {
      this.callback = activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement SetupStateChangeListener");
    }
    activity.onStepChanged(SetupStep.PREPARE_WIFI);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View root = inflater.inflate(R.layout.fragment_setup_prepare, container, false);
    ButterKnife.bind(this, root);
    titleLabel.setText(getString(R.string.setup_connection_title));
    beginButton.setEnabled(true);
    return root;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The controller is fetched and the begin button re-enabled each time the fragment comes back
    // to the front, such as after returning from display settings.
    blinkup = BlinkupController.getInstance();
    beginButton.setEnabled(true);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @OnClick(R.id.begin_button)
  public void beginButtonClicked(View view) {
    // The button is disabled at once so that a second tap cannot start a second run. Every dialog
    // outcome enables it again, while the setup path leaves it disabled until onResume.
    beginButton.setEnabled(false);
    if (getRefreshRate() > 60) {
      // The dialog message has its XXX placeholder replaced by the measured rate, so a 90 Hz
      // display shows 90 there.
      new AlertDialog.Builder(requireActivity())
              .setTitle(R.string.setup_prepare_alert_dialog_title)
              .setMessage(getResources().getString(R.string.setup_prepare_alert_dialog_message).replace("XXX", String.valueOf(getRefreshRate())))
              .setPositiveButton(R.string.setup_prepare_alert_dialog_settings,
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                          beginButton.setEnabled(true);
                          Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                          startActivity(intent);
                        }
                      })

              .setNegativeButton(R.string.setup_prepare_alert_dialog_cancel,
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                          beginButton.setEnabled(true);
                        }
                      })
              .setOnDismissListener(dialog -> beginButton.setEnabled(true))
              .show();
    } else {
      // This intent is stored on the controller as the one to use when BlinkUp completes. It
      // carries the blackbox code from the setup state to ConnectionActivity.
      Intent intent = new Intent(getActivity(), ConnectionActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("blackboxCode", state.blackboxCode);
      intent.putExtras(bundle);

      // Controller settings: legacy mode off, full screen brightness, and a 5 second countdown.
      blinkup.showLegacyMode = false;
      blinkup.setFullScreenBrightness = true;
      blinkup.intentBlinkupComplete = intent;
      blinkup.countdownSeconds = 5;
      Log.d("BlinkUp", "WiFi = " + state.wifiName);
      blinkup.setupDevice(getActivity(), state.wifiName, state.wifiPassword,
              Constants.DrareVel.API_KEY, new ServerErrorHandler() {
                @Override
                public void onError(String errorMessage) {
                  Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
              });
    }
  }

  @OnClick(R.id.wps_button)
  public void wpsButtonClicked() {
    // The WPS screen replaces this one in fragment_container and is added to the back stack, so
    // Back returns here.
    getFragmentManager()
      .beginTransaction()
      .addToBackStack(null)
      .replace(R.id.fragment_container, SetupWpsFragment.newInstance())
      .commit();
  }

  @OnClick(R.id.clear_button)
  public void clearButtonClicked() {
    // Same refresh-rate gate as beginButtonClicked, but the clear button is never disabled or
    // re-enabled.
    if (getRefreshRate() > 60) {
      new AlertDialog.Builder(requireActivity())
        .setTitle(R.string.setup_prepare_alert_dialog_title)
        .setMessage(getResources().getString(R.string.setup_prepare_alert_dialog_message).replace("XXX", String.valueOf(getRefreshRate())))
        .setPositiveButton(R.string.setup_prepare_alert_dialog_settings,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
              startActivity(intent);
            }
          })

        .setNegativeButton(R.string.setup_prepare_alert_dialog_cancel,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
          })
        .show();
    } else {
      // clearDevice runs on the controller fetched in onResume.
      blinkup.clearDevice(getActivity());
    }
  }

  private int getRefreshRate() {
    // The display's float refresh rate is cast to int, which truncates. A rate of 60.0 gives 60
    // and passes the gate; 90.0 gives 90, which is above 60 and triggers the dialog.
    return (int) ((WindowManager) requireActivity().getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay()
            .getRefreshRate();
  }
}
