/*
 * Looks up DoorFragment's door widget and countdown text in the inflated view, assigns them to its
 * fields, and clears them again on unbind.
 */
package io.belvetia.ui.fragments.doors;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvetia.R;

public class DoorFragment_ViewBinding implements Unbinder {
  private DoorFragment target;

  public DoorFragment_ViewBinding(DoorFragment target, View source) {
    this.target = target;

    // A view that is missing or of the wrong type throws here.
    target.mDoorView = Utils.findRequiredViewAsType(source, R.id.door_garage_door_widget, "field 'mDoorView'", DoorWidget.class);
    target.countdownTV = Utils.findRequiredViewAsType(source, R.id.countdown, "field 'countdownTV'", TextView.class);
  }

  @Override
  public void unbind() {
    DoorFragment target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDoorView = null;
    target.countdownTV = null;
  }
}
