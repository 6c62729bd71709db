/*
 * Connects V3PresetupFragment to its continue button: it stores the view in the fragment's
 * continueButton field and sends debounced clicks to onContinueButtonClick. unbind clears the
 * field and the listener, and throws when called a second time.
 */
package io.belvetia.ui.fragments.install;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class V3PresetupFragment_ViewBinding implements Unbinder {
  private V3PresetupFragment target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View continueButtonView;

  public V3PresetupFragment_ViewBinding(final V3PresetupFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'continueButton' and method 'onContinueButtonClick'");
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
    V3PresetupFragment target = this.target;
    // Once target has been cleared, any further unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.continueButton = null;

    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
