/*
 * Connects NameDoorFragment's name field, position spinner, error text and save button to its
 * layout, and sends save clicks to onSaveButtonClicked. Each view is looked up by id and cast to
 * the field's type, failing with the quoted description if it is missing. unbind nulls the four
 * fields and the save listener, and only once.
 */
package io.belvetia.ui.fragments.install.doors;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class NameDoorFragment_ViewBinding implements Unbinder {
  private NameDoorFragment target;

  /**
   * Held so that unbind can detach its click listener.
   */
  private View saveButtonView;

  @UiThread
  public NameDoorFragment_ViewBinding(final NameDoorFragment target, View source) {
    this.target = target;

    View view;
    target.doorNameTV = Utils.findRequiredViewAsType(source, R.id.door_name, "field 'doorNameTV'", EditText.class);
    target.doorPositionSP = Utils.findRequiredViewAsType(source, R.id.door_position, "field 'doorPositionSP'", Spinner.class);
    target.errorMessageTV = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMessageTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onSaveButtonClicked'");
    target.saveButton = Utils.castView(view, R.id.save_button, "field 'saveButton'", Button.class);
    saveButtonView = view;
    // Debounced: a second tap that arrives before the first is handled is dropped, so one press
    // saves once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NameDoorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doorNameTV = null;
    target.doorPositionSP = null;
    target.errorMessageTV = null;
    target.saveButton = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
