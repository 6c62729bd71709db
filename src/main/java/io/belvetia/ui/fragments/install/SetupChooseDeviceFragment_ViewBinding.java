/*
 * Connects the chooser fragment's two layouts to its click handlers and detaches them again on
 * unbind. The constructor keeps each looked-up view so that unbind can clear its listener later.
 */
package io.belvetia.ui.fragments.install;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class SetupChooseDeviceFragment_ViewBinding implements Unbinder {
  private SetupChooseDeviceFragment target;

  private View v2LayoutView;

  private View v3LayoutView;

  public SetupChooseDeviceFragment_ViewBinding(final SetupChooseDeviceFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails at once if the layout lacks v2_layout. The quoted text names the
    // handler in that failure message.
    view = Utils.findRequiredView(source, R.id.v2_layout, "method 'onV2LayoutClick'");
    v2LayoutView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, which keeps the
    // navigation from running twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onV2LayoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.v3_layout, "method 'onV3LayoutClick'");
    v3LayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onV3LayoutClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbinding is allowed only once. A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    v2LayoutView.setOnClickListener(null);
    v2LayoutView = null;
    v3LayoutView.setOnClickListener(null);
    v3LayoutView = null;
  }
}
