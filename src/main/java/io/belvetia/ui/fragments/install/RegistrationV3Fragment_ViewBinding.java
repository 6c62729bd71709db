/*
 * Connects the fragment's annotated view fields to the matching views in its inflated layout, and
 * routes clicks on the try-again and start-over buttons to the fragment's handler methods. The
 * constructor does all the lookups at once and fails with the given field description if a
 * required view is absent or has the wrong type. unbind reverses it: it nulls every field and
 * removes both click listeners, and it can run only once.
 */
package io.belvetia.ui.fragments.install;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class RegistrationV3Fragment_ViewBinding implements Unbinder {
  private RegistrationV3Fragment target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View tryAgainButtonView;

  private View startOverButtonView;

  public RegistrationV3Fragment_ViewBinding(final RegistrationV3Fragment target, View source) {
    this.target = target;

    View view;
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.instruction = Utils.findRequiredViewAsType(source, R.id.registration_v3_instruction, "field 'instruction'", TextView.class);
    view = Utils.findRequiredView(source, R.id.try_again_button, "field 'tryAgainBtn' and method 'onTryAgainButton'");
    target.tryAgainBtn = Utils.castView(view, R.id.try_again_button, "field 'tryAgainBtn'", Button.class);
    tryAgainButtonView = view;
    // The debouncing listener filters rapid repeated clicks before calling onTryAgainButton.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTryAgainButton();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.registration_v3_progress, "field 'progress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.start_over_button, "field 'startOverBtn' and method 'onStartOverButton'");
    target.startOverBtn = Utils.castView(view, R.id.start_over_button, "field 'startOverBtn'", Button.class);
    startOverButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartOverButton();
      }
    });
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMessage'", TextView.class);
    target.deviceIdLabel = Utils.findRequiredViewAsType(source, R.id.registration_v3_device_id, "field 'deviceIdLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    RegistrationV3Fragment target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subtitle = null;
    target.instruction = null;
    target.tryAgainBtn = null;
    target.progress = null;
    target.startOverBtn = null;
    target.errorMessage = null;
    target.deviceIdLabel = null;

    // Removing the listeners drops the anonymous classes' references to the fragment.
    tryAgainButtonView.setOnClickListener(null);
    tryAgainButtonView = null;
    startOverButtonView.setOnClickListener(null);
    startOverButtonView = null;
  }
}
