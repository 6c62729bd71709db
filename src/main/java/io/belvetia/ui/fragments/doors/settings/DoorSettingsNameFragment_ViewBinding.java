/*
 * Connects DoorSettingsNameFragment to its layout. The constructor assigns the doorName and
 * backButton fields and attaches debouncing click listeners to the back, close and save buttons,
 * each calling the fragment's handler. unbind clears those fields and listeners once, and throws
 * IllegalStateException if it is called again.
 */
package io.belvetia.ui.fragments.doors.settings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class DoorSettingsNameFragment_ViewBinding implements Unbinder {
  private DoorSettingsNameFragment target;

  private View backButtonView;

  private View closeButtonView;

  private View saveButtonView;

  @UiThread
  public DoorSettingsNameFragment_ViewBinding(final DoorSettingsNameFragment target, View source) {
    this.target = target;

    View view;
    // The text field is bound without a listener; it is only read when save is clicked.
    target.doorName = Utils.findRequiredViewAsType(source, R.id.door_name, "field 'doorName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.setting_back_button, "field 'backButton' and method 'onBackClicked'");
    target.backButton = Utils.castView(view, R.id.setting_back_button, "field 'backButton'", Button.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_close_button, "method 'onCloseButtonClicked'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_button, "method 'onSaveButtonClicked'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Save passes the clicked view cast to Button, while back and close call handlers that
        // take no parameter.
        target.onSaveButtonClicked(Utils.castParam(p0, "doClick", 0, "onSaveButtonClicked", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DoorSettingsNameFragment target = this.target;
    // A second unbind reaches this point with a null target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doorName = null;
    target.backButton = null;

    // Removing listeners drops the anonymous classes that hold the fragment.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
