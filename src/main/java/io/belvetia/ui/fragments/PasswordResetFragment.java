/*
 * Shows an email field and a send button that ask the server to mail a password-reset link. A tap
 * on the send button checks the field, then enqueues at most one reset request at a time, guarded
 * by the inProgress flag. The async callback updates the button text and logs the outcome through
 * EventLogger. It then either leaves the screen on success or shows a message in mMessageTV. Views
 * are bound in onCreateView, so the handlers assume the layout is already inflated.
 */
package io.belvetia.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import io.belvetia.KeyboardHelper;
import io.belvetia.R;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;
import io.belvetia.util.EditTextUtil;
import io.belvetia.util.EventLogger;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PasswordResetFragment extends Fragment {

  // Flags
  private boolean inProgress = false;

  @BindView(R.id.reset_title) TextView mTitle;
  @BindView(R.id.email) EditText mEmailET;
  @BindView(R.id.logo) ImageView mLogoIV;
  @BindView(R.id.message) TextView mMessageTV;
  @BindView(R.id.send_button) Button resetButton;

  public PasswordResetFragment() {
    // Required empty public constructor
  }

  /**
   * Creates a new instance of this fragment.
   *
   * @return A new instance of fragment PasswordResetFragment.
   */
  public static PasswordResetFragment newInstance() {
    PasswordResetFragment fragment = new PasswordResetFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_password_reset, container, false);
    ButterKnife.bind(this, view);
    // Binding must come before initUi, which uses mTitle.
    initUi();
    return view;
  }

  @OnFocusChange(R.id.email)
  void onEmailFocusChanged(View v, boolean hasFocus) {
    Log.e("PasswordResetFragment", "onEmailFocusedChanged");
  }

  @OnClick(R.id.send_button)
  public void sendButtonClicked(View view) {
    EditTextUtil.toNormalField(mEmailET);
    Log.e("PasswordReset", "Resetting password...");
    KeyboardHelper.dismissKeyboard(mEmailET.getWindowToken());

    // Whitespace-only input such as "   " trims to length 0 and is reported as missing without
    // sending a request.
    if (mEmailET.getText().toString().trim().length() == 0) {
      showError(getString(R.string.fragment_reset_password_email));
      EditTextUtil.toErrorField(mEmailET);
    } else if (!inProgress) {
      inProgress = true;
      resetButton.setText(getString(R.string.fragment_reset_password_request));
      Call<BaseResponse> resetPasswordCall = GarageioAPI.resetPassword(mEmailET.getText().toString());
      resetPasswordCall.enqueue(new Callback<BaseResponse>() {
        @Override
        public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
          // The flag is cleared before the view check so sending works again even when the reply
          // came after the view was gone.
          inProgress = false;
          // The reply can come after the screen was left.
          if (getView() == null) {
            return;
          }
          resetButton.setText(getText(R.string.fragment_reset_password_reset_link));
          EventLogger.getInstance(getActivity()).trackPasswordReset(response.isSuccess());
          // Process the call
          if (response.isSuccess()) {
            if (response.body().succeeded()) {
              android.util.Log.d("ForgetPasswordFragment", "Success");
              // Clear email EditText and make successful toast
              mEmailET.setText("");
              KeyboardHelper.dismissKeyboard(mEmailET.getWindowToken());
              Toast.makeText(requireContext(),
                      getString(R.string.fragment_reset_password_success),
                      Toast.LENGTH_SHORT).show();
              // Return to the previous screen
              requireActivity().onBackPressed();
            } else {
              EditTextUtil.toErrorField(mEmailET);
              showError(response.body().message);
            }
          } else {
            // For a non-success status the code and reason phrase are logged, and the user sees
            // the reason phrase after a fixed prefix.
            android.util.Log.e("ForgetPasswordFragment", response.code() + " " + response.message());
            EditTextUtil.toErrorField(mEmailET);
            showError("Oops. " +
                response.message());
          }
        }

        @Override
        public void onFailure(Throwable t) {
          // A network or conversion failure lands here; the same flag reset and view check apply
          // as in onResponse.
          t.printStackTrace();
          inProgress = false;
          if (getView() == null) {
            return;
          }
          resetButton.setText(getText(R.string.fragment_reset_password_reset_link));
          // Show error
          showError(getString(R.string.fragment_reset_password_try_again));
        }
      });
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  private void initUi() {
    mTitle.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Consume all touches on the title
        return true;
      }

    });
  }

  /**
   * Shows the given text in white in the message view and makes the view visible; callers may pass
   * the server's message from the response body.
   */
  private void showError(String message) {
    mMessageTV.setText(message);
    mMessageTV.setTextColor(Color.WHITE);
    mMessageTV.setVisibility(View.VISIBLE);
  }
}
