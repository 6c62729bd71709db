/*
 * Connects VerifyCodeFragment to its layout by finding the scan_button view, assigning it to
 * scanBtn and routing its clicks to onScanButtonClicked. unbind undoes both steps and can run only
 * once per binding.
 */
package io.belvetia.ui.fragments.install;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class VerifyCodeFragment_ViewBinding implements Unbinder {
  private VerifyCodeFragment target;

  private View scanButtonView;

  @UiThread
  public VerifyCodeFragment_ViewBinding(final VerifyCodeFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no scan_button; the description names the field and method in the
    // error message.
    view = Utils.findRequiredView(source, R.id.scan_button, "field 'scanBtn' and method 'onScanButtonClicked'");
    target.scanBtn = Utils.castView(view, R.id.scan_button, "field 'scanBtn'", Button.class);
    scanButtonView = view;
    // The debouncing listener drops rapid repeat clicks before they reach onScanButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onScanButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VerifyCodeFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanBtn = null;

    // Removing the listener stops the view from holding the fragment after unbinding.
    scanButtonView.setOnClickListener(null);
    scanButtonView = null;
  }
}
