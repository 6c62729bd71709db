/*
 * Connects FingerprintFragment's instructions text and its enable, disable and close buttons,
 * sending each click to the matching no-argument handler through a debouncing listener. unbind may
 * be called only once: it clears the three fields and removes all three listeners so the views no
 * longer reach the fragment.
 */
package io.belvetia.ui.fragments.settings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class FingerprintFragment_ViewBinding implements Unbinder {
  private FingerprintFragment target;

  /**
   * These fields keep clicked views only for unbind: view7f0a0226 is enable, view7f0a0133 is
   * disable and view7f0a0168 is close.
   */
  private View view7f0a0226;

  private View view7f0a0133;

  private View view7f0a0168;

  public FingerprintFragment_ViewBinding(final FingerprintFragment target, View source) {
    this.target = target;

    View view;
    target.instructions = Utils.findRequiredViewAsType(source, R.id.instructions, "field 'instructions'", TextView.class);
    // A missing view throws here with this description, so the layout must contain every bound id.
    view = Utils.findRequiredView(source, R.id.enable_button, "field 'enableButton' and method 'onEnableButtonClicked'");
    target.enableButton = Utils.castView(view, R.id.enable_button, "field 'enableButton'", Button.class);
    view7f0a0226 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnableButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.disable_button, "field 'disableButton' and method 'onDisableButtonClicked'");
    target.disableButton = Utils.castView(view, R.id.disable_button, "field 'disableButton'", Button.class);
    view7f0a0133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDisableButtonClicked();
      }
    });
    // Close is not stored on the fragment, so only its reference for the listener is kept.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseButtonClicked'");
    view7f0a0168 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FingerprintFragment target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.instructions = null;
    target.enableButton = null;
    target.disableButton = null;

    view7f0a0226.setOnClickListener(null);
    view7f0a0226 = null;
    view7f0a0133.setOnClickListener(null);
    view7f0a0133 = null;
    view7f0a0168.setOnClickListener(null);
    view7f0a0168 = null;
  }
}
