/*
 * Connects a BlinkUpPrepareFragment to its view tree by id. The title label and begin button are
 * stored in fragment fields. The begin, WPS and clear buttons get debounced click listeners that
 * call the matching fragment methods. unbind clears the two fields, detaches all three listeners
 * and may run only once.
 */
package io.belvetia.ui.fragments.install;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class BlinkUpPrepareFragment_ViewBinding implements Unbinder {
  private BlinkUpPrepareFragment target;

  private View beginButtonView;

  private View wpsButtonView;

  private View clearButtonView;

  public BlinkUpPrepareFragment_ViewBinding(final BlinkUpPrepareFragment target, View source) {
    this.target = target;

    View view;
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.begin_button, "field 'beginButton' and method 'beginButtonClicked'");
    target.beginButton = Utils.castView(view, R.id.begin_button, "field 'beginButton'", Button.class);
    beginButtonView = view;
    // The clicked view is passed through to beginButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.beginButtonClicked(v);
      }
    });
    // The WPS and clear buttons are looked up only for their click handlers, so no fragment field
    // receives them.
    view = Utils.findRequiredView(source, R.id.wps_button, "method 'wpsButtonClicked'");
    wpsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.wpsButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_button, "method 'clearButtonClicked'");
    clearButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BlinkUpPrepareFragment target = this.target;
    // Clearing target first makes any second unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
    target.beginButton = null;

    // Removing the listeners drops the views' references to the fragment held through the
    // anonymous listener classes.
    beginButtonView.setOnClickListener(null);
    beginButtonView = null;
    wpsButtonView.setOnClickListener(null);
    wpsButtonView = null;
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
  }
}
