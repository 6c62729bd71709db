/*
 * Connects SetupWpsFragment to its views: it fills the wpsPinField and beginButton fields and
 * sends debounced begin-button clicks to onBeginButtonClicked. unbind clears both fields and the
 * click listener, and throws if the bindings were already cleared.
 */
package io.belvetia.ui.fragments.install;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class SetupWpsFragment_ViewBinding implements Unbinder {
  private SetupWpsFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View beginButtonView;

  public SetupWpsFragment_ViewBinding(final SetupWpsFragment target, View source) {
    this.target = target;

    View view;
    target.wpsPinField = Utils.findRequiredViewAsType(source, R.id.pin_code, "field 'wpsPinField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.begin_button, "field 'beginButton' and method 'onBeginButtonClicked'");
    target.beginButton = Utils.castView(view, R.id.begin_button, "field 'beginButton'", Button.class);
    beginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBeginButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SetupWpsFragment target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wpsPinField = null;
    target.beginButton = null;

    beginButtonView.setOnClickListener(null);
    beginButtonView = null;
  }
}
