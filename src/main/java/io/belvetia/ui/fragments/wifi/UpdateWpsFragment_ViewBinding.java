/*
 * Connects UpdateWpsFragment's PIN field and begin button to the inflated layout, and routes begin
 * taps to onBeginButtonClicked through a debounced listener. unbind clears both fields and the
 * listener, and throws if it is called twice.
 */
package io.belvetia.ui.fragments.wifi;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class UpdateWpsFragment_ViewBinding implements Unbinder {
  private UpdateWpsFragment target;

  private View beginButtonView;

  @UiThread
  public UpdateWpsFragment_ViewBinding(final UpdateWpsFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException at bind time if pin_code is missing or is not an EditText.
    target.wpsPinField = Utils.findRequiredViewAsType(source, R.id.pin_code, "field 'wpsPinField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.begin_button, "field 'beginButton' and method 'onBeginButtonClicked'");
    target.beginButton = Utils.castView(view, R.id.begin_button, "field 'beginButton'", Button.class);
    // The view is kept so that unbind can remove the listener from the same instance.
    beginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBeginButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    UpdateWpsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wpsPinField = null;
    target.beginButton = null;

    beginButtonView.setOnClickListener(null);
    beginButtonView = null;
  }
}
