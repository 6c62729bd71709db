/*
 * Binds DoorSettingsAlertsFragment's two buttons, list and spinner to views in its layout. Button
 * clicks are routed to onBackClicked and onCloseButtonClicked through debounced listeners. Each
 * lookup throws, naming the field or method, when the id is missing or the view has the wrong
 * type. unbind clears the fragment's view fields and detaches both click listeners, and it can run
 * only once.
 */
package io.belvetia.ui.fragments.doors.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class DoorSettingsAlertsFragment_ViewBinding implements Unbinder {
  private DoorSettingsAlertsFragment target;

  private View backButtonView;

  private View closeButtonView;

  public DoorSettingsAlertsFragment_ViewBinding(final DoorSettingsAlertsFragment target,
      View source) {
    this.target = target;

    View view;
    // The back button is both a field and a click target, so it is found once, cast for the field,
    // and kept as a View for unbinding.
    view = Utils.findRequiredView(source, R.id.setting_back_button, "field 'backButton' and method 'onBackClicked'");
    target.backButton = Utils.castView(view, R.id.setting_back_button, "field 'backButton'", Button.class);
    backButtonView = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_close_button, "field 'closeButton' and method 'onCloseButtonClicked'");
    target.closeButton = Utils.castView(view, R.id.setting_close_button, "field 'closeButton'", Button.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseButtonClicked();
      }
    });
    target.alertsList = Utils.findRequiredViewAsType(source, R.id.alerts_list, "field 'alertsList'", ListView.class);
    target.busyIndicator = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'busyIndicator'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DoorSettingsAlertsFragment target = this.target;
    // This guards against a second call. The target reference is cleared on the next line, so any
    // later call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.closeButton = null;
    target.alertsList = null;
    target.busyIndicator = null;

    // Detaching the listeners drops the references to the fragment that the views held through
    // them.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
