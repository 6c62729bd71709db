/*
 * Connects SetupWifiFragment to the views in a given root. It fills nine view fields, adds text
 * watchers on the two password fields that forward each change to the fragment, and sends Continue
 * and manual-mode clicks through debounced listeners. unbind undoes all of this and works only
 * once; a second call throws.
 */
package io.belvetia.ui.fragments.install;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class SetupWifiFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind and used as its guard against running twice.
   */
  private SetupWifiFragment target;

  /**
   * The views and watchers are kept so that unbind can remove exactly the listeners added here.
   */
  private View passwordView;
  private TextWatcher passwordTextWatcher;
  private View plainTextView;
  private TextWatcher plainTextWatcher;
  private View continueButtonView;
  private View manualButtonView;

  public SetupWifiFragment_ViewBinding(final SetupWifiFragment target, View source) {
    this.target = target;

    View view;
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", TextView.class);
    target.subtitleLabel = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleLabel'", TextView.class);
    target.ssidField = Utils.findRequiredViewAsType(source, R.id.ssid, "field 'ssidField'", EditText.class);
    // The description string names the field and method that need this id and appears in the error
    // when the view is missing.
    view = Utils.findRequiredView(source, R.id.password, "field 'passwordField' and method 'onPasswordTextChanged'");
    target.passwordField = Utils.castView(view, R.id.password, "field 'passwordField'", EditText.class);
    passwordView = view;
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPasswordTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    view = Utils.findRequiredView(source, R.id.plain_text,
        "field 'plainTextField' and method 'onPlainTextChanged'");
    target.plainTextField = Utils.castView(view, R.id.plain_text, "field 'plainTextField'", EditText.class);
    plainTextView = view;
    plainTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPlainTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(plainTextWatcher);
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'continueButton' and method 'onContinueButtonClicked'");
    target.continueButton = Utils.castView(view, R.id.continue_button, "field 'continueButton'", Button.class);
    continueButtonView = view;
    // DebouncingOnClickListener ignores further taps that come right after one it has already
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.manual_button, "field 'manualButton' and method 'onManualButtonClicked'");
    target.manualButton = Utils.castView(view, R.id.manual_button, "field 'manualButton'", Button.class);
    manualButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManualButtonClicked();
      }
    });
    target.securityLabel = Utils.findRequiredViewAsType(source, R.id.security_label, "field 'securityLabel'", TextView.class);
    target.showPasswordButton = Utils.findRequiredViewAsType(source, R.id.show_password_button, "field 'showPasswordButton'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SetupWifiFragment target = this.target;
    // A second unbind fails here, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fragment's view fields before detaching the listeners.
    target.titleLabel = null;
    target.subtitleLabel = null;
    target.ssidField = null;
    target.passwordField = null;
    target.plainTextField = null;
    target.continueButton = null;
    target.manualButton = null;
    target.securityLabel = null;
    target.showPasswordButton = null;

    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordView = null;
    ((TextView) plainTextView).removeTextChangedListener(plainTextWatcher);
    plainTextWatcher = null;
    plainTextView = null;
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
    manualButtonView.setOnClickListener(null);
    manualButtonView = null;
  }
}
