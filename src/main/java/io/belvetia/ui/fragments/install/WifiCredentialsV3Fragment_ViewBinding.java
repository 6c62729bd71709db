/*
 * Binds six view fields of WifiCredentialsV3Fragment from the source view. Continue clicks go
 * through a debouncing listener to onContinueButtonClicked, and each password field gets a
 * TextWatcher that forwards changes. unbind nulls the fields, removes the click listener and both
 * watchers, and may run only once.
 */
package io.belvetia.ui.fragments.install;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class WifiCredentialsV3Fragment_ViewBinding implements Unbinder {
  private WifiCredentialsV3Fragment target;

  private TextWatcher passwordFieldTextWatcher;

  private View passwordFieldView;

  private TextWatcher plainTextTextWatcher;

  private View plainTextView;

  private View continueButtonView;

  @UiThread
  public WifiCredentialsV3Fragment_ViewBinding(final WifiCredentialsV3Fragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type.
    target.showPassword = Utils.findRequiredViewAsType(source, R.id.show_password_button, "field 'showPassword'", TextView.class);
    target.wifiInstruction = Utils.findRequiredViewAsType(source, R.id.wifi_instruction, "field 'wifiInstruction'", TextView.class);
    // The continue view is stored so that unbind can remove its click listener later.
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'continueButton' and method 'onContinueButtonClicked'");
    target.continueButton = Utils.castView(view, R.id.continue_button, "field 'continueButton'", Button.class);
    continueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onContinueButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.wifi_credentials_v3_password_field, "field 'passwordField' and method 'OnPasswordTextChanged'");
    target.passwordField = Utils.castView(view, R.id.wifi_credentials_v3_password_field, "field 'passwordField'", EditText.class);
    passwordFieldView = view;
    // Only onTextChanged forwards anything, passing the field's whole current text. The before and
    // after hooks are left empty.
    passwordFieldTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.OnPasswordTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordFieldTextWatcher);
    // The plain-text field is wired the same way as the masked field, and both feed the same
    // mPasswordStr through different handler methods.
    view = Utils.findRequiredView(source, R.id.wifi_credentials_v3_plain_text, "field 'passwordPlainText' and method 'onPlainTextChanged'");
    target.passwordPlainText = Utils.castView(view, R.id.wifi_credentials_v3_plain_text, "field 'passwordPlainText'", EditText.class);
    plainTextView = view;
    plainTextTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onPlainTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(plainTextTextWatcher);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiCredentialsV3Fragment target = this.target;
    // Calling unbind a second time throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showPassword = null;
    target.wifiInstruction = null;
    target.continueButton = null;
    target.passwordField = null;
    target.passwordPlainText = null;
    target.progressBar = null;

    // The listeners are detached so the views no longer reach the fragment. The stored views are
    // cast back to TextView to remove their watchers.
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
    ((TextView) passwordFieldView).removeTextChangedListener(passwordFieldTextWatcher);
    passwordFieldTextWatcher = null;
    passwordFieldView = null;
    ((TextView) plainTextView).removeTextChangedListener(plainTextTextWatcher);
    plainTextTextWatcher = null;
    plainTextView = null;
  }
}
