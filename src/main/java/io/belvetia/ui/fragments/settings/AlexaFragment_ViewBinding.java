/*
 * Connects AlexaFragment's layout to its click handlers. The constructor finds both buttons and
 * attaches debounced listeners that call the fragment's package-private methods. unbind detaches
 * those listeners and drops every reference, so the fragment's view can be released.
 */
package io.belvetia.ui.fragments.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class AlexaFragment_ViewBinding implements Unbinder {
  private AlexaFragment target;

  private View closeButton;

  private View continueButton;

  public AlexaFragment_ViewBinding(final AlexaFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming this method if the layout lacks the
    // id, so a missing button fails at bind time rather than on click.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseButtonClicked'");
    closeButton = view;
    // The debouncing listener drops repeated clicks that arrive before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.continue_button, "method 'onContinueButtonClicked'");
    continueButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onContinueButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call is rejected, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
    continueButton.setOnClickListener(null);
    continueButton = null;
  }
}
