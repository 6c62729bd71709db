/*
 * Connects AddDoorFragment's views once its layout is inflated: finds the pager and busy overlay
 * by id and gives the close button a debounced click listener that calls onCloseButtonClicked.
 * unbind reverses this, clearing the fields and the listener, and throws IllegalStateException if
 * called a second time.
 */
package io.belvetia.ui.fragments.settings.blackbox;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class AddDoorFragment_ViewBinding implements Unbinder {
  private AddDoorFragment target;

  private View closeButtonView;

  @UiThread
  public AddDoorFragment_ViewBinding(final AddDoorFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException naming the field if the id is missing or the view has another
    // type.
    target.stepsPager = Utils.findRequiredViewAsType(source, R.id.add_door_pager, "field 'stepsPager'", ViewPager.class);
    target.busyIndicator = Utils.findRequiredViewAsType(source, R.id.busy_indicator, "field 'busyIndicator'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseButtonClicked'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam checks the clicked view is a Button before passing it; otherwise it throws,
        // naming the method and parameter.
        target.onCloseButtonClicked(Utils.castParam(clicked, "doClick", 0, "onCloseButtonClicked", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDoorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stepsPager = null;
    target.busyIndicator = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
