/*
 * Fills SetupDoorsFragment's five view fields from the inflated layout and wires the finish button
 * to onFinishButtonClicked. Each lookup fails if its id is missing or has the wrong view type.
 * unbind nulls those fields and removes the click listener, and it may run only once.
 */
package io.belvetia.ui.fragments.install;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class SetupDoorsFragment_ViewBinding implements Unbinder {
  private SetupDoorsFragment target;

  private View finishedButtonView;

  public SetupDoorsFragment_ViewBinding(final SetupDoorsFragment target, View source) {
    this.target = target;

    View view;
    target.stepsPager = Utils.findRequiredViewAsType(source, R.id.add_doors_pager, "field 'stepsPager'", ViewPager.class);
    target.busyIndicator = Utils.findRequiredViewAsType(source, R.id.busy_indicator, "field 'busyIndicator'", RelativeLayout.class);
    target.finishedContainer = Utils.findRequiredViewAsType(source, R.id.finished_container, "field 'finishedContainer'", LinearLayout.class);
    // finished_button is looked up once and then cast, because the same view serves both as the
    // finishedBtn field and as the click target.
    view = Utils.findRequiredView(source, R.id.finished_button, "field 'finishedBtn' and method 'onFinishButtonClicked'");
    target.finishedBtn = Utils.castView(view, R.id.finished_button, "field 'finishedBtn'", Button.class);
    // The button view is kept here so that unbind can remove its listener even after the field has
    // been nulled.
    finishedButtonView = view;
    // Taps that come too close together are dropped by the debouncing listener before they reach
    // onFinishButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishButtonClicked();
      }
    });
    target.titleText = Utils.findRequiredViewAsType(source, R.id.setup_doors_title, "field 'titleText'", TextView.class);
  }

  @Override
  public void unbind() {
    // A local copy of the target keeps the view fields reachable for clearing after this.target
    // has been set to null.
    SetupDoorsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stepsPager = null;
    target.busyIndicator = null;
    target.finishedContainer = null;
    target.finishedBtn = null;
    target.titleText = null;

    // Removing the listener stops the button from calling into a fragment whose bindings are gone.
    finishedButtonView.setOnClickListener(null);
    finishedButtonView = null;
  }
}
