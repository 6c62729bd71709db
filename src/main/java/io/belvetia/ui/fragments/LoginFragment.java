/*
 * Runs the email and password login screen: it checks the input, sends a login request, stores the
 * returned token and credentials, then syncs and opens setup, the walkthrough or the main screen
 * depending on the result. Views come from ButterKnife in onCreateView and are released in
 * onDestroyView. The hasInternet flag, refreshed by updateUi and by the connectivity receiver,
 * gates the login button. inProgress blocks a second request until the login and the sync that
 * follows have finished or failed. The host activity must be a LoginActivity, because syncData
 * casts to it.
 */
package io.belvetia.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.Unbinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.belvetia.KeyboardHelper;
import io.belvetia.R;
import io.belvetia.persistence.Persist;
import io.belvetia.service.Constants;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.LoginResponse;
import io.belvetia.service.response.SyncResponse;
import io.belvetia.ui.LoginActivity;
import io.belvetia.ui.MainActivity;
import io.belvetia.ui.SetupActivity;
import io.belvetia.ui.WalkthroughActivity;
import io.belvetia.util.EditTextUtil;
import io.belvetia.util.EventLogger;
import io.belvetia.util.SetupStep;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Fragment for login screen
 */

public class LoginFragment extends Fragment {

  private static final String TAG = "LoginFragment";

  @BindView(R.id.login_container)
  LinearLayout loginContainer;

  @BindView(R.id.version)
  TextView mVersionTV;

  @BindView(R.id.email)
  EditText mEmailET;

  @BindView(R.id.password)
  EditText mPasswordET;

  @BindView(R.id.login_button)
  Button loginButton;

  @BindView(R.id.reset_password_button)
  Button mResetPasswordButton;

  @BindView(R.id.setup_button)
  Button mSetupButton;

  @BindView(R.id.redeem_button)
  Button mRedeemButton;

  @BindView(R.id.message)
  TextView mMessageTV;

  @BindView(R.id.logo)
  ImageView mLogoIV;

  @BindView(R.id.no_connection_banner)
  LinearLayout noConnectionBanner;

  private Unbinder unbinder;

  private int MAX_FAILED_ATTEMPTS = 3;
  private int numFailedAttempts = 0;
  private boolean inProgress = false;
  private boolean hasInternet = false;

  /**
   * Marks the device online when any network reported by getAllNetworkInfo is CONNECTED, and shows
   * or hides the no-connection banner to match; it is registered in onResume.
   */
  private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      isNetworkAvailable(context);
    }

    private boolean isNetworkAvailable(Context context) {
      ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
              Context.CONNECTIVITY_SERVICE);
      // A null manager or a null info array counts as offline.
      if (connectivity != null) {
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null) {
          for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
              Log.d("onReceive", "Has internet");
              hasInternet = true;
              noConnectionBanner.setVisibility(View.GONE);
              return true;
            }
          }
        }
      }
      Log.d("onReceive", "No internet");
      hasInternet = false;
      noConnectionBanner.setVisibility(View.VISIBLE);
      return false;
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_login, container, false);
    // The returned unbinder must be kept so onDestroyView can clear the bound fields and
    // listeners.
    unbinder = ButterKnife.bind(this, view);

    initUi();

    hasActiveInternetConnection();

    return view;
  }

  /**
   * Counts an active network that is connected or still connecting as online; unlike the receiver,
   * it looks only at the active network.
   */
  private boolean hasActiveInternetConnection() {
    ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(
            Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

    return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
  }

  /**
   * hasCredentials true hides both reset and setup buttons; false only shows setup and leaves
   * reset as it was. Both paths refresh hasInternet and the banner.
   */
  private void updateUi(boolean hasCredentials) {
    if (hasCredentials) {

      mResetPasswordButton.setVisibility(View.GONE);
      mSetupButton.setVisibility(View.GONE);
    } else {

      mSetupButton.setVisibility(View.VISIBLE);
    }
    hasInternet = hasActiveInternetConnection();
    noConnectionBanner.setVisibility(hasInternet ? View.GONE : View.VISIBLE);
  }

  private void initUi() {
    mEmailET.setText(Persist.getEmail());

    mVersionTV.setText(KeyboardHelper.getVersionInfo() + "-" + Constants.environment);

    hasActiveInternetConnection();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The receiver is registered here and removed in onStop; updateUi runs straight after, so the
    // banner matches the connection state at resume before any broadcast arrives.
    getActivity().registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    updateUi(false);
  }

  @Override
  public void onStop() {
    super.onStop();
    getActivity().unregisterReceiver(networkReceiver);

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After this the view fields are null; late network callbacks check getView() or loginButton
    // before touching them.
    unbinder.unbind();
  }

  // When a field loses focus
  @OnFocusChange({R.id.email, R.id.password})
  void onFocusChanged(View v, boolean hasFocus) {

    if (!hasFocus) {

      Log.e("LoginFragment", "onFocusedChanged");
    }

  }

  @OnClick(R.id.login_button)
  public void loginButtonClicked(View v) {

    // Without a connection the tap is ignored and no message is shown.
    if (!hasInternet) {
      return;
    }

    getContext().getTheme();

    // Reset
    EditTextUtil.toNormalField(mEmailET);
    EditTextUtil.toNormalField(mPasswordET);

    // Input made only of spaces counts as empty; the email is checked first, so with both fields
    // empty only the email error shows.
    if (mEmailET.getText().toString().trim().length() == 0) {
      EditTextUtil.toErrorField(mEmailET);
      showError(getString(R.string.login_email_empty));
      EventLogger.getInstance(getActivity()).trackLoginNoEmail();
    } else if (mPasswordET.getText().toString().trim().length() == 0) {
      EditTextUtil.toErrorField(mPasswordET);
      showError(getString(R.string.login_password_empty));
      EventLogger.getInstance(getActivity()).trackLoginNoPassword();
    } else {
      // inProgress drops taps while a request is in flight; the callbacks below or syncData clear
      // it.
      if (!inProgress) {

        inProgress = true;
        loginButton.setText(R.string.login_submit_loading_btn);
        Log.d("Login", "Logging in...");

        mSetupButton.setVisibility(View.GONE);
        mResetPasswordButton.setVisibility(View.VISIBLE);

        KeyboardHelper.dismissKeyboard(mEmailET.getWindowToken());

        mEmailET.clearFocus();

        // Refreshes hasInternet and the banner from the active network before sending.
        updateUi(false);
        Callback cb = new Callback<LoginResponse>() {
          @Override
          public void onResponse(Response<LoginResponse> response, Retrofit retr) {
            // The reply can come after the screen was left or rotated.
            if (getView() == null) {
              return;
            }

            if (response.isSuccess()) {
              Log.d(TAG, "Success");

              // A successful HTTP reply can still lack a token, which is handled as a failed
              // login.
              if (response.body().token() != null) {

                String userid = response.body().userid;
                Persist.showOwnedDoors(true);
                Persist.saveToken(response.body().token());
                Persist.saveUserId(userid);

                // Email and password are read from the fields when the reply arrives, not when the
                // request was sent.
                Persist.saveEmail(mEmailET.getText().toString());
                Persist.savePassword(mPasswordET.getText().toString());

                EventLogger.getInstance(getActivity()).trackLogin(true);
                FirebaseCrashlytics.getInstance().setUserId(userid);
                // inProgress stays true here; syncData clears it when its reply or failure
                // arrives.
                syncData();


              } else {
                EventLogger.getInstance(getActivity()).trackLogin(false);
                Log.e(TAG, "Token was null");
                showError(getString(R.string.login_error));
                loginButton.setText(R.string.login_submit_btn);
                inProgress = false;
              }

            } else {
              // Non-success replies show the response's status message as the error text.
              Log.e(TAG, response.code() + " " + response.message());
              showError(response.message());
              loginButton.setText(R.string.login_submit_btn);
              inProgress = false;
            }
          }

          @Override
          public void onFailure(Throwable t) {

            t.printStackTrace();
            // Allow another attempt after a network failure
            if (loginButton != null) {
              loginButton.setText(R.string.login_submit_btn);
            }
            inProgress = false;
          }
        };

        Call<LoginResponse> c = GarageioAPI.login(mEmailET.getText().toString(),
                mPasswordET.getText().toString());
        c.enqueue(cb);
      }

    }
  }

  @OnClick(R.id.setup_button)
  public void setupButtonClicked(View v) {

    Intent i = new Intent(getActivity(), SetupActivity.class);
    startActivity(i);
  }

  @OnClick(R.id.reset_password_button)
  public void resetPasswordButtonClicked(View v) {
    // Adds the reset screen over fragment_container and records it on the back stack, so Back
    // returns to this login screen.
    getFragmentManager().beginTransaction()
            .add(R.id.fragment_container, PasswordResetFragment.newInstance())
            .addToBackStack(null)
            .commit();
  }

  @OnClick(R.id.redeem_button)
  public void redeemButtonClicked(View v) {
  }

  /**
   * The text colour is set to white each time before the message is made visible.
   */
  private void showError(String msg) {
    mMessageTV.setText(msg);

    mMessageTV.setTextColor(Color.WHITE);
    mMessageTV.setVisibility(View.VISIBLE);
  }

  /**
   * Called only after a token has been stored; the sync result decides which screen comes next.
   */
  private void syncData() {
    Callback cb = new Callback<SyncResponse>() {

      @Override
      public void onResponse(Response<SyncResponse> response, Retrofit retr) {
        // The reply can come after the screen was left or rotated.
        if (getView() == null) {
          return;
        }
        if (response.isSuccess()) {
          Log.i("MainFragment", "Code = " + response.code());
          // inProgress is cleared for every successful HTTP reply, including one whose body code
          // is not 0.
          inProgress = false;

          // Body code 0 means success; with zero devices the setup state is set to WIFI_TIPS and
          // saved before SetupActivity starts, and the login activity is left open.
          if (response.body().code == 0) {
            if (response.body().devices().size() == 0) {
              // No devices for user, go to installing
              ((LoginActivity) getActivity()).getSetupState()
                      .setCurrentStep(SetupStep.WIFI_TIPS);
              Persist.saveSetupState(((LoginActivity) getActivity()).getSetupState());

              Intent intent = new Intent(getActivity(), SetupActivity.class);
              getActivity().startActivity(intent);

            } else {
              // Devices found, go to the main screen or walkthrough
              ((LoginActivity) getActivity()).getSetupState()
                      .setCurrentStep(SetupStep.FINISH);

              // The walkthrough appears once: the flag is set before its first launch, and later
              // logins go straight to MainActivity. Both paths finish the login activity.
              if (Persist.walkthroughShown()) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
              } else {
                Persist.walkthroughShown(true);
                Intent intent = new Intent(getActivity(), WalkthroughActivity.class);
                startActivity(intent);
                getActivity().finish();
              }
            }
          } else {
            showError(getString(R.string.login_error));
            loginButton.setText(R.string.login_submit_btn);
          }
        } else {
          Log.e(TAG, "Error: " + response.code() + " " + response.message());
          inProgress = false;
          showError(response.message());
          loginButton.setText(R.string.login_submit_btn);
        }
      }

      @Override
      public void onFailure(Throwable t) {
        t.printStackTrace();
        inProgress = false;
        // This is the same null check as in the login failure path, because the bindings may
        // already be cleared.
        if (loginButton != null) {
          loginButton.setText(R.string.login_submit_btn);
        }
      }
    };
    Call<SyncResponse> c = GarageioAPI.sync();
    c.enqueue(cb);
  }
}
