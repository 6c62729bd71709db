/*
 * Binds NetworkAssistFragment's three view fields from its root view and routes clicks on the
 * continue button to onContinueButtonClick through ButterKnife's debouncing listener, which
 * ignores rapid repeated clicks. unbind nulls the fields and removes that listener.
 */
package io.belvetia.ui.fragments.install;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class NetworkAssistFragment_ViewBinding implements Unbinder {
  private NetworkAssistFragment target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View continueButtonView;

  public NetworkAssistFragment_ViewBinding(final NetworkAssistFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id, naming the field and method in the message.
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'continueButton' and method 'onContinueButtonClick'");
    target.continueButton = Utils.castView(view, R.id.continue_button, "field 'continueButton'", Button.class);
    continueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueButtonClick();
      }
    });
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.searching_beam_layout, "field 'progressContainer'", ConstraintLayout.class);
    target.statusTxt = Utils.findRequiredViewAsType(source, R.id.status_message, "field 'statusTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    NetworkAssistFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.continueButton = null;
    target.progressContainer = null;
    target.statusTxt = null;

    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
