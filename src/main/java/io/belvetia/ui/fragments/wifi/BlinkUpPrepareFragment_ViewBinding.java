/*
 * Connects BlinkUpPrepareFragment's views and click handlers to the inflated layout when
 * ButterKnife.bind runs in onCreateView. It fills the title and begin-button fields and routes the
 * begin, WPS and clear buttons to the fragment's handlers. It keeps each clicked View so that
 * unbind can detach the same listeners it attached.
 */
package io.belvetia.ui.fragments.wifi;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class BlinkUpPrepareFragment_ViewBinding implements Unbinder {
  private BlinkUpPrepareFragment target;

  private View beginButtonView;

  private View wpsButtonView;

  private View clearButtonView;

  @UiThread
  public BlinkUpPrepareFragment_ViewBinding(final BlinkUpPrepareFragment target, View source) {
    this.target = target;

    View view;
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", TextView.class);
    // findRequiredView throws IllegalStateException, quoting this description, if the layout has
    // no such id, so a missing button fails at bind time rather than later as a null field.
    view = Utils.findRequiredView(source, R.id.begin_button, "field 'beginButton' and method 'beginButtonClicked'");
    target.beginButton = Utils.castView(view, R.id.begin_button, "field 'beginButton'", Button.class);
    beginButtonView = view;
    // The debouncing listener ignores repeat taps that arrive in quick succession, so one double
    // tap reaches beginButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.beginButtonClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.wps_button, "method 'wpsButtonClicked'");
    wpsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.wpsButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_button, "method 'clearButtonClicked'");
    clearButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clearButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BlinkUpPrepareFragment target = this.target;
    // unbind may run only once; a second call finds target already nulled and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
    target.beginButton = null;

    beginButtonView.setOnClickListener(null);
    beginButtonView = null;
    wpsButtonView.setOnClickListener(null);
    wpsButtonView = null;
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
  }
}
