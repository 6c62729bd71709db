/*
 * Connects WifiTipsFragment's continue button to its field and to onContinueButtonClick through a
 * debouncing listener; unbind clears both and detaches the listener.
 */
package io.belvetia.ui.fragments.install;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class WifiTipsFragment_ViewBinding implements Unbinder {
  private WifiTipsFragment target;

  private View continueButtonView;

  public WifiTipsFragment_ViewBinding(final WifiTipsFragment target, View source) {
    this.target = target;

    View view;
    view =
        Utils.findRequiredView(
            source, R.id.continue_button, "field 'continueButton' and method 'onContinueButtonClick'");
    // Throws if the view with this id is not a Button.
    target.continueButton = Utils.castView(view, R.id.continue_button, "field 'continueButton'", Button.class);
    continueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    WifiTipsFragment target = this.target;
    // Bindings can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.continueButton = null;

    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
