/*
 * Connects UpdateDoorFragment's annotated fields and its close-button handler to views in the
 * inflated layout, and clears them again in unbind. The constructor looks each view up by id with
 * Utils helpers that throw if a required view is missing or has the wrong type. unbind nulls the
 * fields and removes the click listener so the views no longer point back at the fragment.
 */
package io.belvetia.ui.fragments.settings.blackbox;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class UpdateDoorFragment_ViewBinding implements Unbinder {
  private UpdateDoorFragment target;

  /**
   * Kept so unbind can remove the listener that was set on it.
   */
  private View closeButton;

  public UpdateDoorFragment_ViewBinding(final UpdateDoorFragment target, View source) {
    this.target = target;

    target.stepsPager = Utils.findRequiredViewAsType(source, R.id.add_door_pager, "field 'stepsPager'", ViewPager.class);
    target.busyIndicator = Utils.findRequiredViewAsType(source, R.id.busy_indicator, "field 'busyIndicator'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseButtonClicked'");
    closeButton = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so onCloseButtonClicked runs once per
    // tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam checks that the clicked view is a Button before passing it to the handler.
        target.onCloseButtonClicked(Utils.castParam(clicked, "doClick", 0, "onCloseButtonClicked", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    UpdateDoorFragment target = this.target;
    // A second unbind throws because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stepsPager = null;
    target.busyIndicator = null;

    // Removing the listener drops the anonymous class that holds target, so the view no longer
    // keeps the fragment reachable.
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
