/*
 * Connects ConnectionActivity to its layout: the constructor looks up each view by id and stores
 * it in the activity's fields. For the five buttons it also installs a click listener that calls
 * the matching handler. The button views are kept here so unbind can remove those listeners. After
 * unbind the activity's fields are null and the binding cannot be used again.
 */
package io.belvetia.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class ConnectionActivity_ViewBinding implements Unbinder {
  private ConnectionActivity target;

  /**
   * Button views kept only so unbind can detach their listeners.
   */
  private View startOverButtonView;

  private View continueButtonView;

  private View checkAgainButtonView;

  private View tryAgainButtonView;

  private View clearButtonView;

  public ConnectionActivity_ViewBinding(ConnectionActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  public ConnectionActivity_ViewBinding(final ConnectionActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the given description when the id is missing or the view has
    // another type.
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", TextView.class);
    target.busyIndicator = Utils.findRequiredViewAsType(source, R.id.busy_indicator, "field 'busyIndicator'", ProgressBar.class);
    target.statusTitle = Utils.findRequiredViewAsType(source, R.id.status_title, "field 'statusTitle'", TextView.class);
    target.statusDescription = Utils.findRequiredViewAsType(source, R.id.status_description, "field 'statusDescription'", TextView.class);
    target.statusError = Utils.findRequiredViewAsType(source, R.id.status_error, "field 'statusError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.start_over_button, "field 'startOverButton' and method 'onStartOverButtonClicked'");
    target.startOverButton = Utils.castView(view, R.id.start_over_button, "field 'startOverButton'", Button.class);
    startOverButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, then forwards to the activity's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartOverButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'continueButton' and method 'onContinueButtonClicked'");
    target.continueButton = Utils.castView(view, R.id.continue_button, "field 'continueButton'", Button.class);
    continueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinueButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.again_button, "field 'checkAgainButton' and method 'checkAgainButtonClicked'");
    target.checkAgainButton = Utils.castView(view, R.id.again_button, "field 'checkAgainButton'", Button.class);
    checkAgainButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkAgainButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.try_again_button, "field 'tryAgainButton' and method 'onTryAgainButtonClicked'");
    target.tryAgainButton = Utils.castView(view, R.id.try_again_button, "field 'tryAgainButton'", Button.class);
    tryAgainButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTryAgainButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_button, "field 'clearButton' and method 'onClearButtonClicked'");
    target.clearButton = Utils.castView(view, R.id.clear_button, "field 'clearButton'", Button.class);
    clearButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearButtonClicked();
      }
    });
    // deviceIdLabel is bound last and has no click handler.
    target.deviceIdLabel = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'deviceIdLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ConnectionActivity target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.titleLabel = null;
    target.busyIndicator = null;
    target.statusTitle = null;
    target.statusDescription = null;
    target.statusError = null;
    target.startOverButton = null;
    target.continueButton = null;
    target.checkAgainButton = null;
    target.tryAgainButton = null;
    target.clearButton = null;
    target.deviceIdLabel = null;

    // Listeners are removed so the views no longer call into the activity.
    startOverButtonView.setOnClickListener(null);
    startOverButtonView = null;
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
    checkAgainButtonView.setOnClickListener(null);
    checkAgainButtonView = null;
    tryAgainButtonView.setOnClickListener(null);
    tryAgainButtonView = null;
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
  }
}
