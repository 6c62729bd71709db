/*
 * Binds the password reset fragment's title, email field, logo, message and send button from the
 * inflated layout. Focus changes on the email field go to onEmailFocusChanged, and debounced
 * send-button clicks go to sendButtonClicked. The email and send views are kept here so unbind()
 * can detach their listeners after clearing the fragment's fields; unbind() may run only once.
 */
package io.belvetia.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class PasswordResetFragment_ViewBinding implements Unbinder {
  private PasswordResetFragment target;

  private View emailView;
  private View sendButtonView;

  public PasswordResetFragment_ViewBinding(final PasswordResetFragment target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(
        source, R.id.reset_title, "field 'mTitle'", TextView.class
    );
    View view;
    view = Utils.findRequiredView(
        source, R.id.email, "field 'mEmailET' and method 'onEmailFocusChanged'"
    );
    target.mEmailET = Utils.castView(
        view, R.id.email, "field 'mEmailET'", EditText.class
    );
    emailView = view;
    // Focus changes use a plain listener with no debouncing, so every change reaches the fragment.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onEmailFocusChanged(v, hasFocus);
      }
    });
    target.mLogoIV = Utils.findRequiredViewAsType(
        source, R.id.logo, "field 'mLogoIV'", ImageView.class
    );
    target.mMessageTV = Utils.findRequiredViewAsType(
        source, R.id.message, "field 'mMessageTV'", TextView.class
    );
    view = Utils.findRequiredView(
        source, R.id.send_button, "field 'resetButton' and method 'sendButtonClicked'"
    );
    target.resetButton = Utils.castView(
        view, R.id.send_button, "field 'resetButton'", Button.class
    );
    sendButtonView = view;
    // Debounced so that repeat taps reaching the button before the first is handled do not call
    // sendButtonClicked twice; the fragment's inProgress flag guards later taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendButtonClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    PasswordResetFragment target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mEmailET = null;
    target.mLogoIV = null;
    target.mMessageTV = null;
    target.resetButton = null;

    emailView.setOnFocusChangeListener(null);
    emailView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
