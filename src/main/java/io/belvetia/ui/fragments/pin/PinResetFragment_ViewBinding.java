/*
 * Connects PinResetFragment's three view fields and its two click handlers to an inflated view,
 * which is what ButterKnife.bind does for that fragment; unbind reverses this.
 */
package io.belvetia.ui.fragments.pin;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class PinResetFragment_ViewBinding implements Unbinder {
  private PinResetFragment target;

  /**
   * Kept only so that unbind can detach the login button's listener.
   */
  private View view7f090280;

  private View view7f090127;

  public PinResetFragment_ViewBinding(final PinResetFragment target, View source) {
    this.target = target;

    View view;
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMessage'", TextView.class);
    // One lookup serves both the loginButton field and its click listener; the description string
    // goes into the exception Utils raises if the id is missing.
    view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onLoginButtonClicked'");
    target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", Button.class);
    view7f090280 = view;
    // The debouncing listener drops a second click that arrives in quick succession, so a double
    // tap does not call onLoginButtonClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseButtonClicked'");
    view7f090127 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PinResetFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.password = null;
    target.errorMessage = null;
    target.loginButton = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // classes.
    view7f090280.setOnClickListener(null);
    view7f090280 = null;
    view7f090127.setOnClickListener(null);
    view7f090127 = null;
  }
}
