/*
 * Connects the continue button in the given root to UpdateWifiV3Instructions.onContinueButtonClick
 * through a debounced listener, without storing the view in a fragment field. unbind removes the
 * listener and throws if it has already run.
 */
package io.belvetia.ui.fragments.install;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class UpdateWifiV3Instructions_ViewBinding implements Unbinder {
  private UpdateWifiV3Instructions target;

  /**
   * Kept so unbind can clear the listener set in the constructor.
   */
  private View continueButtonView;

  public UpdateWifiV3Instructions_ViewBinding(final UpdateWifiV3Instructions target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.continue_button, "method 'onContinueButtonClick'");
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
    // target doubles as the guard, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
