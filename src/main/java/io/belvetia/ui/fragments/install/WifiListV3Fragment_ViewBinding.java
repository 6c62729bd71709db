/*
 * Connects WifiListV3Fragment to its layout in the ButterKnife binding style. The constructor
 * looks up each view by id, assigns the fragment's fields and sends clicks on the three buttons to
 * their handler methods. It keeps each button view so unbind can detach the listeners and null the
 * fields.
 */
package io.belvetia.ui.fragments.install;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class WifiListV3Fragment_ViewBinding implements Unbinder {
  private WifiListV3Fragment target;

  private View saveButtonView;
  private View tryAgainButtonView;
  private View scanAgainButtonView;

  public WifiListV3Fragment_ViewBinding(final WifiListV3Fragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or of the wrong type; the quoted text names the
    // field in that error.
    target.wifiList =
        Utils.findRequiredViewAsType(source, R.id.wifi_list_v3_listView, "field 'wifiList'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.save_button, "field 'saveBtn' and method 'onSaveButtonClick'");
    target.saveBtn = Utils.castView(view, R.id.save_button, "field 'saveBtn'", Button.class);
    saveButtonView = view;
    // Debouncing listeners drop rapid repeat clicks, so one tap fires one handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.try_again_button, "field 'tryAgain' and method 'onTryAgainButtonClick'");
    target.tryAgain = Utils.castView(view, R.id.try_again_button, "field 'tryAgain'", Button.class);
    tryAgainButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTryAgainButtonClick();
      }
    });
    target.instruction =
        Utils.findRequiredViewAsType(source, R.id.wifi_list_v3_instruction, "field 'instruction'", TextView.class);
    target.title =
            Utils.findRequiredViewAsType(source, R.id.wifi_list_v3_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.scan_again_button, "field 'scanAgain' and method 'onScanAgainButtonClick'");
    target.scanAgain = Utils.castView(view, R.id.scan_again_button, "field 'scanAgain'", Button.class);
    scanAgainButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanAgainButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    WifiListV3Fragment target = this.target;
    // Bindings can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wifiList = null;
    target.saveBtn = null;
    target.tryAgain = null;
    target.instruction = null;
    target.title = null;
    target.scanAgain = null;

    // Removing the listeners leaves the views holding no reference to the fragment.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    tryAgainButtonView.setOnClickListener(null);
    tryAgainButtonView = null;
    scanAgainButtonView.setOnClickListener(null);
    scanAgainButtonView = null;
  }
}
