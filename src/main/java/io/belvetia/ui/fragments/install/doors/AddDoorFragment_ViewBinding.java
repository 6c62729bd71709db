/*
 * Binds AddDoorFragment's two buttons from its layout and sends clicks on the wireless button to
 * onAddWirelessButtonClicked. unbind clears both fields and that listener. The wired button is
 * bound only as a field, with no click handler here.
 */
package io.belvetia.ui.fragments.install.doors;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class AddDoorFragment_ViewBinding implements Unbinder {
  private AddDoorFragment target;

  private View wirelessBtnView;

  @UiThread
  public AddDoorFragment_ViewBinding(final AddDoorFragment target, View source) {
    this.target = target;

    View view;
    target.wiredBtn = Utils.findRequiredViewAsType(source, R.id.add_wired_button, "field 'wiredBtn'", Button.class);
    // The description names both the field and the method, so a missing view reports both of its
    // uses.
    view = Utils.findRequiredView(source, R.id.add_wireless_button, "field 'wirelessBtn' and method 'onAddWirelessButtonClicked'");
    target.wirelessBtn = Utils.castView(view, R.id.add_wireless_button, "field 'wirelessBtn'", Button.class);
    wirelessBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddWirelessButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDoorFragment target = this.target;
    // A binding can be cleared only once: after that target is null, and another call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wiredBtn = null;
    target.wirelessBtn = null;

    wirelessBtnView.setOnClickListener(null);
    wirelessBtnView = null;
  }
}
