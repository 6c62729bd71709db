/*
 * Connects DoorSettingsActivityFragment's annotated fields and click methods to views in its
 * inflated layout; ButterKnife.bind creates this object and returns it as the Unbinder. The
 * constructor looks up each view by id and throws, naming the field or method, if one is missing
 * or has the wrong type. It then stores the views and attaches debounced click listeners that call
 * into the fragment. unbind undoes this once by nulling the fragment's fields, which the
 * fragment's async callbacks check to detect a destroyed view.
 */
package io.belvetia.ui.fragments.doors.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class DoorSettingsActivityFragment_ViewBinding implements Unbinder {
  private DoorSettingsActivityFragment target;

  private View backButtonView;

  private View closeButtonView;

  public DoorSettingsActivityFragment_ViewBinding(final DoorSettingsActivityFragment target,
      View source) {
    this.target = target;

    View view;
    target.activityList = Utils.findRequiredViewAsType(source, R.id.activity_list, "field 'activityList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.setting_back_button, "field 'backButton' and method 'onBackClicked'");
    target.backButton = Utils.castView(view, R.id.setting_back_button, "field 'backButton'", Button.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
    target.busyIndicator = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'busyIndicator'", ProgressBar.class);
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", TextView.class);
    // The close button has only a handler and no field in the fragment. It is therefore found as a
    // plain View and kept only so its listener can be cleared later.
    view = Utils.findRequiredView(source, R.id.setting_close_button, "method 'onCloseButtonClicked'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        // castParam casts the clicked view to Button for the handler's parameter. The strings name
        // the methods and argument positions in the error raised if the cast fails.
        target.onCloseButtonClicked(
          Utils.castParam(v, "doClick", 0, "onCloseButtonClicked", 0, Button.class)
        );
      }
    });
  }

  @Override
  public void unbind() {
    DoorSettingsActivityFragment target = this.target;
    // A second call throws, which is why the fragment nulls its unbinder after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activityList = null;
    target.backButton = null;
    target.busyIndicator = null;
    target.emptyMessage = null;

    // Clearing the listeners stops the views from holding the anonymous listeners, and through
    // them the fragment.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
