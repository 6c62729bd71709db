/*
 * Binds DoorSettingsAutoCloseFragment's back and close buttons and its times list to views in the
 * layout. Each button is wired to its click method through a debounced listener. A missing id or a
 * view of the wrong type makes the constructor throw, naming the field or method. unbind, allowed
 * once, nulls the three fields and detaches both button listeners.
 */
package io.belvetia.ui.fragments.doors.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class DoorSettingsAutoCloseFragment_ViewBinding implements Unbinder {
  private DoorSettingsAutoCloseFragment target;

  private View backButtonView;

  private View closeButtonView;

  public DoorSettingsAutoCloseFragment_ViewBinding(final DoorSettingsAutoCloseFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.setting_back_button, "field 'backButton' and method 'onBackClicked'");
    target.backButton = Utils.castView(view, R.id.setting_back_button, "field 'backButton'", Button.class);
    backButtonView = view;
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
    // Only the field is assigned here, and the list's row-tap listener is set by the fragment in
    // onViewCreated.
    target.timesList = Utils.findRequiredViewAsType(source, R.id.times_list, "field 'timesList'", ListView.class);
  }

  @Override
  public void unbind() {
    DoorSettingsAutoCloseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.closeButton = null;
    target.timesList = null;

    // Removing the listeners releases the views' references to the fragment held through the
    // anonymous listeners.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
