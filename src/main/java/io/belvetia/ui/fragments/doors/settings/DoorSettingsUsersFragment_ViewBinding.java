/*
 * Connects a DoorSettingsUsersFragment to its view tree by id. The back and close buttons are
 * stored and wired to onBackClicked and onCloseButtonClicked through debounced click listeners.
 * The users list and progress bar are stored without listeners. unbind nulls the fragment's fields
 * and detaches the two click listeners.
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

public class DoorSettingsUsersFragment_ViewBinding implements Unbinder {
  private DoorSettingsUsersFragment target;

  private View backButtonView;

  private View closeButtonView;

  public DoorSettingsUsersFragment_ViewBinding(final DoorSettingsUsersFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and names the field and method in
    // the message.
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
    // The list and the progress bar need no listener, so they are only looked up by type and
    // assigned.
    target.userList = Utils.findRequiredViewAsType(source, R.id.users_list, "field 'userList'", ListView.class);
    target.busyIndicator = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'busyIndicator'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DoorSettingsUsersFragment target = this.target;
    // A second unbind call throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.closeButton = null;
    target.userList = null;
    target.busyIndicator = null;

    // Only the two buttons had listeners, so only they are detached here.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
