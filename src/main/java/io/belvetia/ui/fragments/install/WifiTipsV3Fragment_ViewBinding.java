/*
 * Connects the fragment's annotated fields and click methods to the views of its inflated layout,
 * and undoes that in unbind. The constructor looks up each view by id, failing with the quoted
 * description if the layout lacks it, then assigns it to the fragment and hooks both help views'
 * clicks to their methods. unbind clears the fields and listeners, and only once.
 */
package io.belvetia.ui.fragments.install;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class WifiTipsV3Fragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws.
   */
  private WifiTipsV3Fragment target;

  /**
   * These views are kept so that unbind can remove their click listeners.
   */
  private View needHelpBtnView;

  private View needHelpView;

  @UiThread
  public WifiTipsV3Fragment_ViewBinding(final WifiTipsV3Fragment target, View source) {
    this.target = target;

    View view;
    target.searchingBeam = Utils.findRequiredViewAsType(source, R.id.searching_beam, "field 'searchingBeam'", TextView.class);
    target.wifiSetup = Utils.findRequiredViewAsType(source, R.id.progress_bar_wifi_setup, "field 'wifiSetup'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.image_button_help, "field 'needHelpBtn' and method 'onHelpBtnClick'");
    target.needHelpBtn = Utils.castView(view, R.id.image_button_help, "field 'needHelpBtn'", ImageButton.class);
    needHelpBtnView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap opens help once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.need_help_text, "field 'needHelp' and method 'onHelpTextClick'");
    target.needHelp = Utils.castView(view, R.id.need_help_text, "field 'needHelp'", TextView.class);
    needHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpTextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiTipsV3Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchingBeam = null;
    target.wifiSetup = null;
    target.needHelpBtn = null;
    target.needHelp = null;

    needHelpBtnView.setOnClickListener(null);
    needHelpBtnView = null;
    needHelpView.setOnClickListener(null);
    needHelpView = null;
  }
}
