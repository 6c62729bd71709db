/*
 * Connects ChooseSensorFragment's views once its layout is inflated. It fills the two text views
 * and both buttons by id, and gives each button a debounced click listener that calls its handler.
 * unbind clears those fields and listeners once and throws IllegalStateException if called again,
 * since the target is then null.
 */
package io.belvetia.ui.fragments.settings.blackbox;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class ChooseSensorFragment_ViewBinding implements Unbinder {
  private ChooseSensorFragment target;

  private View wiredBtnView;

  private View scanBtnView;

  @UiThread
  public ChooseSensorFragment_ViewBinding(final ChooseSensorFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler; the description names both so a
    // missing view reports each use.
    view = Utils.findRequiredView(source, R.id.add_wired_button, "field 'wiredBtn' and method 'onAddWiredButtonClicked'");
    // castView throws if the view found is not a Button.
    target.wiredBtn = Utils.castView(view, R.id.add_wired_button, "field 'wiredBtn'", Button.class);
    wiredBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddWiredButtonClicked();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.blackbox_choose_sensor_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.blackbox_choose_sensor_subtitle, "field 'subtitle'", TextView.class);
    // The wireless button gets the same lookup-then-cast sequence as the wired one.
    view = Utils.findRequiredView(source, R.id.add_wireless_button, "field 'scanBtn' and method 'onAddWirelessButtonClicked'");
    target.scanBtn = Utils.castView(view, R.id.add_wireless_button, "field 'scanBtn'", Button.class);
    scanBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddWirelessButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseSensorFragment target = this.target;
    // The target is nulled right after this check, so a second call always throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wiredBtn = null;
    target.title = null;
    target.subtitle = null;
    target.scanBtn = null;

    // Removing the listeners stops clicks from reaching a fragment whose view fields are already
    // null.
    wiredBtnView.setOnClickListener(null);
    wiredBtnView = null;
    scanBtnView.setOnClickListener(null);
    scanBtnView = null;
  }
}
