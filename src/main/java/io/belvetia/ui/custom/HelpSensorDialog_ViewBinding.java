/*
 * Wires HelpSensorDialog to its inflated layout. The constructor finds each required view, stores
 * it in the dialog's fields, and attaches a text watcher and click listeners that call the
 * dialog's annotated methods. Views that received a listener are also kept here, so unbind can
 * detach them and clear the dialog's fields. unbind may run at most once.
 */
package io.belvetia.ui.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class HelpSensorDialog_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null and uses that to detect a second call.
   */
  private HelpSensorDialog target;

  private View sensorCodeView;

  private TextWatcher sensorCodeTextWatcher;

  private View tryAgainView;

  private View cancelView;

  private View okView;

  private View enterCodeView;

  @UiThread
  public HelpSensorDialog_ViewBinding(HelpSensorDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source; the quoted field or method
    // description goes into the error message.
    target.textViewErrorMessage = Utils.findRequiredViewAsType(source, R.id.textVieErrorMessage_UpdateSensorDialog, "field 'textViewErrorMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.editTextSensorCode_UpdateSensorDialog, "field 'editTextCode' and method 'fieldSensorCodeChanged'");
    // The code field is bound as a TextView, the type the dialog declares, so the text watcher is
    // added through a TextView cast.
    target.editTextCode = Utils.castView(view, R.id.editTextSensorCode_UpdateSensorDialog, "field 'editTextCode'", TextView.class);
    sensorCodeView = view;
    sensorCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Only afterTextChanged forwards, so the dialog sees the whole text after each edit; the
        // other two callbacks do nothing.
        target.fieldSensorCodeChanged(Utils.castParam(s, "afterTextChanged", 0, "fieldSensorCodeChanged", 0, CharSequence.class));
      }
    };
    ((TextView) view).addTextChangedListener(sensorCodeTextWatcher);
    target.constraintLayoutQuestion = Utils.findRequiredViewAsType(source, R.id.constraintLayoutQuestion_UpdateSensorDialog, "field 'constraintLayoutQuestion'", ConstraintLayout.class);
    target.constraintLayoutEnterCode = Utils.findRequiredViewAsType(source, R.id.constraintLayoutEnterCode_UpdateSensorDialog, "field 'constraintLayoutEnterCode'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.buttonTryAgain_UpdateSensorDialog, "method 'tryAgainButtonClicked'");
    tryAgainView = view;
    // DebouncingOnClickListener drops a click that follows another before the main thread runs its
    // next queued task, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tryAgainButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonCancel_UpdateSensorDialog, "method 'cancelButtonClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonOk_UpdateSensorDialog, "method 'okButtonClicked'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonEnterCode_UpdateSensorDialog, "method 'enterCodeButtonClicked'");
    enterCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterCodeButtonClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpSensorDialog target = this.target;
    // A second unbind throws rather than detaching listeners from views already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the dialog's view fields are null, so its methods that touch them must not run
    // after unbind.
    target.textViewErrorMessage = null;
    target.editTextCode = null;
    target.constraintLayoutQuestion = null;
    target.constraintLayoutEnterCode = null;

    ((TextView) sensorCodeView).removeTextChangedListener(sensorCodeTextWatcher);
    sensorCodeTextWatcher = null;
    sensorCodeView = null;

    // Clearing each click listener stops the views from holding the dialog through these bindings.
    tryAgainView.setOnClickListener(null);
    tryAgainView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
    enterCodeView.setOnClickListener(null);
    enterCodeView = null;
  }
}
