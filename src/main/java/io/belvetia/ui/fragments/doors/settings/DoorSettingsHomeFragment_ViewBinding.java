/*
 * Connects DoorSettingsHomeFragment to its inflated layout. The constructor looks up each required
 * view by id and assigns the six annotated fields on the fragment. It also attaches a debouncing
 * click listener to seven buttons, each calling the matching handler on the fragment. The clicked
 * views are kept so that unbind can detach those listeners and clear the fragment's fields. unbind
 * works once; a second call throws IllegalStateException because target is already null.
 */
package io.belvetia.ui.fragments.doors.settings;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class DoorSettingsHomeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null value marks the bindings as cleared.
   */
  private DoorSettingsHomeFragment target;

  /**
   * Each View field keeps a clickable view whose listener must be removed in unbind.
   */
  private View autoCloseButtonView;

  private View closeButtonView;

  private View manageUsersButtonView;

  private View historyButtonView;

  private View editNameButtonView;

  private View favoriteButtonView;

  private View alertsButtonView;

  @UiThread
  public DoorSettingsHomeFragment_ViewBinding(final DoorSettingsHomeFragment target, View source) {
    this.target = target;

    View view;
    // If the id is missing from the layout this throws, and the description string names the field
    // and method in the message.
    view = Utils.findRequiredView(source, R.id.door_history_button, "field 'historyButton' and method 'onDoorHistoryButtonClicked'");
    // The same view serves as the historyButton field and as the click source, and castView checks
    // that it is a Button.
    target.historyButton = Utils.castView(view, R.id.door_history_button, "field 'historyButton'", Button.class);
    historyButtonView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so one tap reaches the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to Button to match the handler's parameter.
        target.onDoorHistoryButtonClicked(Utils.castParam(p0, "doClick", 0, "onDoorHistoryButtonClicked", 0, Button.class));
      }
    });
    target.lastActionTime = Utils.findRequiredViewAsType(source, R.id.last_action_time, "field 'lastActionTime'", TextView.class);
    target.lastActionDescription = Utils.findRequiredViewAsType(source, R.id.last_action_description, "field 'lastActionDescription'", TextView.class);
    target.batteryLevelContainer = Utils.findRequiredViewAsType(source, R.id.battery_level_container, "field 'batteryLevelContainer'", LinearLayout.class);
    target.batteryLevel = Utils.findRequiredViewAsType(source, R.id.battery_level, "field 'batteryLevel'", TextView.class);
    target.autoCloseDelay = Utils.findRequiredViewAsType(source, R.id.auto_close_detail, "field 'autoCloseDelay'", TextView.class);
    // The close button is bound only for its click; the fragment keeps no field for it.
    view = Utils.findRequiredView(source, R.id.setting_close_button, "method 'onCloseButtonClicked'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked(Utils.castParam(p0, "doClick", 0, "onCloseButtonClicked", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.manage_users_button, "method 'onDoorUserButtonClicked'");
    manageUsersButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoorUserButtonClicked(Utils.castParam(p0, "doClick", 0, "onDoorUserButtonClicked", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_name_button, "method 'onDoorNameButtonClicked'");
    editNameButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoorNameButtonClicked(Utils.castParam(p0, "doClick", 0, "onDoorNameButtonClicked", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.favorite_button, "method 'onDoorFavoriteButtonClicked'");
    favoriteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoorFavoriteButtonClicked(Utils.castParam(p0, "doClick", 0, "onDoorFavoriteButtonClicked", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.alerts_button, "method 'onManageAlertButtonClicked'");
    alertsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The alerts and auto-close handlers take no parameter, so no cast is done.
        target.onManageAlertButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.auto_close_button, "method 'onAutoCloseButtonClickled'");
    autoCloseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAutoCloseButtonClickled();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the fragment's fields can still be cleared after this.target is nulled.
    DoorSettingsHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the annotated view fields are cleared; the fragment's listener, device, door and
    // settings stay as they are.
    target.historyButton = null;
    target.lastActionTime = null;
    target.lastActionDescription = null;
    target.batteryLevelContainer = null;
    target.batteryLevel = null;
    target.autoCloseDelay = null;

    // Removing each listener drops the anonymous class that holds the fragment, so the views stop
    // referencing it.
    historyButtonView.setOnClickListener(null);
    historyButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    manageUsersButtonView.setOnClickListener(null);
    manageUsersButtonView = null;
    editNameButtonView.setOnClickListener(null);
    editNameButtonView = null;
    favoriteButtonView.setOnClickListener(null);
    favoriteButtonView = null;
    alertsButtonView.setOnClickListener(null);
    alertsButtonView = null;
    autoCloseButtonView.setOnClickListener(null);
    autoCloseButtonView = null;
  }
}
