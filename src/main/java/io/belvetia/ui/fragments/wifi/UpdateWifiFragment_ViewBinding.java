/*
 * Connects UpdateWifiFragment's ten view fields, two text watchers and two click listeners to the
 * inflated layout when ButterKnife.bind runs in onCreateView, and unbind removes them again. The
 * watchers pass every edit of either password field to the fragment's password handlers, which is
 * how mPasswordStr stays current. The continue and manual buttons reach their handlers through
 * debounced listeners. The views that carry listeners are kept in fields so that unbind detaches
 * exactly the instances it attached.
 */
package io.belvetia.ui.fragments.wifi;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class UpdateWifiFragment_ViewBinding implements Unbinder {
  private UpdateWifiFragment target;

  /**
   * Each view is kept together with its watcher because removeTextChangedListener needs the same
   * watcher instance that was added.
   */
  private View passwordView;

  private TextWatcher passwordTextWatcher;

  private View plainTextView;

  private TextWatcher plainTextTextWatcher;

  private View continueButtonView;

  private View manualButtonView;

  @UiThread
  public UpdateWifiFragment_ViewBinding(final UpdateWifiFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException if fragment_setup_wifi lacks the id or the
    // view has another type, so a bad layout fails at bind time.
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", TextView.class);
    target.subtitleLabel = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleLabel'", TextView.class);
    target.instructionLabel = Utils.findRequiredViewAsType(source, R.id.instructions, "field 'instructionLabel'", TextView.class);
    target.ssidField = Utils.findRequiredViewAsType(source, R.id.ssid, "field 'ssidField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.password, "field 'passwordField' and method 'onPasswordTextChanged'");
    target.passwordField = Utils.castView(view, R.id.password, "field 'passwordField'", EditText.class);
    passwordView = view;
    // Only onTextChanged forwards anything, and it passes the whole current text rather than the
    // changed range, so the handler just stores it.
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onPasswordTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
    view = Utils.findRequiredView(source, R.id.plain_text, "field 'plainTextField' and method 'onPlainTextChanged'");
    target.plainTextField = Utils.castView(view, R.id.plain_text, "field 'plainTextField'", EditText.class);
    plainTextView = view;
    plainTextTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onPlainTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(plainTextTextWatcher);
    // Debounced, so two taps in quick succession reach onContinueButtonClicked only once.
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'continueButton' and method 'onContinueButtonClicked'");
    target.continueButton = Utils.castView(view, R.id.continue_button, "field 'continueButton'", Button.class);
    continueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onContinueButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.manual_button, "field 'manualButton' and method 'onManualButtonClicked'");
    target.manualButton = Utils.castView(view, R.id.manual_button, "field 'manualButton'", Button.class);
    manualButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onManualButtonClicked();
      }
    });
    // These two views get no listeners here; the fragment sets the checkbox listener itself in
    // initUi.
    target.securityLabel = Utils.findRequiredViewAsType(source, R.id.security_label, "field 'securityLabel'", TextView.class);
    target.showPasswordButton = Utils.findRequiredViewAsType(source, R.id.show_password_button, "field 'showPasswordButton'", CheckBox.class);
  }

  @Override
  public void unbind() {
    UpdateWifiFragment target = this.target;
    // A second unbind finds target already nulled and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the view tree.
    target.titleLabel = null;
    target.subtitleLabel = null;
    target.instructionLabel = null;
    target.ssidField = null;
    target.passwordField = null;
    target.plainTextField = null;
    target.continueButton = null;
    target.manualButton = null;
    target.securityLabel = null;
    target.showPasswordButton = null;

    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    // With the watcher removed just above, later edits no longer call the fragment; only then is
    // the reference dropped.
    passwordTextWatcher = null;
    passwordView = null;
    ((TextView) plainTextView).removeTextChangedListener(plainTextTextWatcher);
    plainTextTextWatcher = null;
    plainTextView = null;
    // Listeners are cleared before the view references go, using the same views they were set on.
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
    manualButtonView.setOnClickListener(null);
    manualButtonView = null;
  }
}
