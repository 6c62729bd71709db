/*
 * Connects the name field, the position spinner and the error label to NameDoorFragment by id, and
 * sends save-button taps through a debouncing listener to onSaveButtonClicked. The save button is
 * kept only here so unbind can detach it; unbind clears all three fields and throws on a second
 * call.
 */
package io.belvetia.ui.fragments.settings.blackbox;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class NameDoorFragment_ViewBinding implements Unbinder {
  private NameDoorFragment target;

  private View saveButtonView;

  public NameDoorFragment_ViewBinding(final NameDoorFragment target, View source) {
    this.target = target;

    View view;
    target.doorNameTV = Utils.findRequiredViewAsType(source, R.id.door_name, "field 'doorNameTV'", EditText.class);
    target.doorPositionSP = Utils.findRequiredViewAsType(source, R.id.door_position, "field 'doorPositionSP'", Spinner.class);
    target.errorMessageTV = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMessageTV'", TextView.class);
    // The save button has no fragment field; only the click method is bound to it.
    view = Utils.findRequiredView(source, R.id.save_button, "method 'onSaveButtonClicked'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NameDoorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doorNameTV = null;
    target.doorPositionSP = null;
    target.errorMessageTV = null;

    // The listener is detached so the button no longer holds a reference to the fragment after
    // unbind.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
