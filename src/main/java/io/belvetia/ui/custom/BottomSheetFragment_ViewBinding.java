/*
 * Connects BottomSheetFragment's sixteen annotated view fields to views under the fragment's
 * inflated root, and sends the continue and try-again buttons to their click methods. Each lookup
 * fails when the id is missing or the view has the wrong type. unbind clears every field and
 * removes both listeners, and a second unbind call throws.
 */
package io.belvetia.ui.custom;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class BottomSheetFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the bindings as cleared.
   */
  private BottomSheetFragment target;

  /**
   * Kept so unbind can remove the listener once the target's field is cleared.
   */
  private View continueButtonView;

  /**
   * Kept for the same reason as the continue button view.
   */
  private View tryAgainButtonView;

  /**
   * source is the view inflated in onCreateView, so every lookup searches under that root.
   */
  public BottomSheetFragment_ViewBinding(final BottomSheetFragment target, View source) {
    this.target = target;

    View view;
    target.videoView = Utils.findRequiredViewAsType(source, R.id.help_video, "field 'videoView'", VideoView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_subtitle, "field 'subtitle'", TextView.class);
    target.step1_icon = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_step1_icon, "field 'step1_icon'", ImageView.class);
    target.step2_icon = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_step2_icon, "field 'step2_icon'", ImageView.class);
    target.step3_icon = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_step3_icon, "field 'step3_icon'", ImageView.class);
    target.step1_text = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_step1_text, "field 'step1_text'", TextView.class);
    target.step2_text = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_step2_text, "field 'step2_text'", TextView.class);
    target.step3_text = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_step3_text, "field 'step3_text'", TextView.class);
    // One lookup serves both the field and the click method, and the description names both for
    // the error message.
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'continueButton' and method 'onContinueButtonClick'");
    target.continueButton = Utils.castView(view, R.id.continue_button, "field 'continueButton'", Button.class);
    continueButtonView = view;
    // A debouncing listener, so a quick double tap does not start two resyncs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // onContinueButtonClick takes no parameter, so the clicked view is not passed on.
        target.onContinueButtonClick();
      }
    });
    // Bound as a plain View, so no cast is needed.
    target.bar = Utils.findRequiredView(source, R.id.bottom_sheet_bar, "field 'bar'");
    target.unknownPosition = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_unknown_position, "field 'unknownPosition'", ImageView.class);
    target.gatheringDoorPosProgress = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_unknown_position_progress, "field 'gatheringDoorPosProgress'", ProgressBar.class);
    target.gatheringText = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_unknown_position_state, "field 'gatheringText'", TextView.class);
    // Same pattern as the continue button: one lookup for both the field and
    // onTryAgainButtonClick.
    view = Utils.findRequiredView(source, R.id.bottom_sheet_unknown_position_try_again, "field 'tryAgainButton' and method 'onTryAgainButtonClick'");
    target.tryAgainButton = Utils.castView(view, R.id.bottom_sheet_unknown_position_try_again, "field 'tryAgainButton'", Button.class);
    tryAgainButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTryAgainButtonClick();
      }
    });
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_unknown_position_error, "field 'errorMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    BottomSheetFragment target = this.target;
    // A second unbind throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.title = null;
    target.subtitle = null;
    target.step1_icon = null;
    target.step2_icon = null;
    target.step3_icon = null;
    target.step1_text = null;
    target.step2_text = null;
    target.step3_text = null;
    target.continueButton = null;
    target.bar = null;
    target.unknownPosition = null;
    target.gatheringDoorPosProgress = null;
    target.gatheringText = null;
    target.tryAgainButton = null;
    target.errorMessage = null;

    // Each listener holds target, so removing the listeners stops these views from keeping the
    // fragment reachable.
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
    tryAgainButtonView.setOnClickListener(null);
    tryAgainButtonView = null;
  }
}
