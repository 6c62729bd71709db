/*
 * Connects PinSavedFragment's instructions text and done button, plus the handlers for the done
 * and close buttons, to an inflated view. unbind clears the fields and listeners again.
 */
package io.belvetia.ui.fragments.pin;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class PinSavedFragment_ViewBinding implements Unbinder {
  private PinSavedFragment target;

  private View view7f090174;

  private View view7f090127;

  public PinSavedFragment_ViewBinding(final PinSavedFragment target, View source) {
    this.target = target;

    View view;
    target.instructions = Utils.findRequiredViewAsType(source, R.id.instructions, "field 'instructions'", TextView.class);
    // The done button is found once and used both for the doneButton field and for its click
    // listener; Utils throws with this description if the id is missing.
    view = Utils.findRequiredView(source, R.id.done_button, "field 'doneButton' and method 'onDoneButtonClicked'");
    target.doneButton = Utils.castView(view, R.id.done_button, "field 'doneButton'", Button.class);
    view7f090174 = view;
    // Debouncing drops a repeat tap in quick succession, so close does not run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneButtonClicked();
      }
    });
    // The close button has no field; it is kept here only so that its listener can be removed on
    // unbind.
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
    PinSavedFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.instructions = null;
    target.doneButton = null;

    // Detaching the listeners releases the fragment reference held by the anonymous click classes.
    view7f090174.setOnClickListener(null);
    view7f090174 = null;
    view7f090127.setOnClickListener(null);
    view7f090127 = null;
  }
}
