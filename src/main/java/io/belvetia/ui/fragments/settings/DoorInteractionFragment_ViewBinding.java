/*
 * Binds DoorInteractionFragment's list and close button from the inflated view and sends close
 * clicks to onCloseButtonClicked. unbind clears those fields and the listener, and throws if it is
 * called a second time.
 */
package io.belvetia.ui.fragments.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class DoorInteractionFragment_ViewBinding implements Unbinder {
  private DoorInteractionFragment target;

  private View view7f0a0168;

  public DoorInteractionFragment_ViewBinding(final DoorInteractionFragment target, View source) {
    this.target = target;

    View view;
    target.interaction_list = Utils.findRequiredViewAsType(source, R.id.interaction_list, "field 'interaction_list'", ListView.class);
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'onCloseButtonClicked'");
    target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", Button.class);
    view7f0a0168 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onCloseButtonClicked takes no argument, so the clicked view is neither cast nor passed
        // on.
        target.onCloseButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DoorInteractionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.interaction_list = null;
    target.closeButton = null;

    // Detaching the listener drops its captured reference to the fragment.
    view7f0a0168.setOnClickListener(null);
    view7f0a0168 = null;
  }
}
