/*
 * Finds the door list and the close button by id for ManageDoorsFragment. Close taps go through a
 * debouncing listener to onCloseButtonClicked. unbind nulls the list field and detaches the
 * listener, and it may run only once.
 */
package io.belvetia.ui.fragments.settings.blackbox;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class ManageDoorsFragment_ViewBinding implements Unbinder {
  private ManageDoorsFragment target;

  private View closeButtonView;

  public ManageDoorsFragment_ViewBinding(final ManageDoorsFragment target, View source) {
    this.target = target;

    View view;
    target.doorsLV = Utils.findRequiredViewAsType(source, R.id.blackboxes_menu, "field 'doorsLV'", ListView.class);
    // The close button is never stored in a fragment field; it is kept here only so unbind can
    // detach its listener.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseButtonClicked'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseButtonClicked(Utils.castParam(v, "doClick", 0, "onCloseButtonClicked", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    ManageDoorsFragment target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doorsLV = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
