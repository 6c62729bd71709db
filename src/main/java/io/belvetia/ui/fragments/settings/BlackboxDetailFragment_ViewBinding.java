/*
 * Connects BlackboxDetailFragment's layout to its fields and handlers. The constructor looks up
 * every bound view and assigns it directly into the fragment's package-private fields. It also
 * attaches a long-click listener to the code text and a debounced click listener to the close
 * button. unbind reverses all of this, clearing each field and listener so the fragment holds no
 * views after its view is destroyed.
 */
package io.belvetia.ui.fragments.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class BlackboxDetailFragment_ViewBinding implements Unbinder {
  private BlackboxDetailFragment target;

  private View codeView;

  private View closeButton;

  public BlackboxDetailFragment_ViewBinding(final BlackboxDetailFragment target, View source) {
    this.target = target;

    View view;
    target.blackboxMenu = Utils.findRequiredViewAsType(source, R.id.blackboxes_menu, "field 'blackboxMenu'", ListView.class);
    target.blackboxName = Utils.findRequiredViewAsType(source, R.id.title, "field 'blackboxName'", TextView.class);
    // blackbox_code is both a field and a long-press target. It is found once as a plain View,
    // cast to TextView for the field, and kept in codeView so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.blackbox_code, "field 'blackboxCode' and method 'onLongControllerCodeClicked'");
    target.blackboxCode = Utils.castView(view, R.id.blackbox_code, "field 'blackboxCode'", TextView.class);
    codeView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clickedView) {
        // The handler's boolean is returned unchanged, so the fragment decides whether the long
        // press is consumed.
        return target.onLongControllerCodeClicked(clickedView);
      }
    });
    target.blackboxVersion = Utils.findRequiredViewAsType(source, R.id.blackbox_version, "field 'blackboxVersion'", TextView.class);
    target.blackboxWifiName = Utils.findRequiredViewAsType(source, R.id.blackbox_wifi_name, "field 'blackboxWifiName'", TextView.class);
    target.blackboxWifiIcon = Utils.findRequiredViewAsType(source, R.id.blackbox_wifi_icon, "field 'blackboxWifiIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseButtonClicked'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // castParam turns the clicked View into the Button the handler declares, and throws if
        // close_button is some other type.
        target.onCloseButtonClicked(Utils.castParam(clickedView, "doClick", 0, "onCloseButtonClicked", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the fields be cleared after this.target is nulled. A second unbind then
    // meets the null check and throws.
    BlackboxDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blackboxMenu = null;
    target.blackboxName = null;
    target.blackboxCode = null;
    target.blackboxVersion = null;
    target.blackboxWifiName = null;
    target.blackboxWifiIcon = null;

    codeView.setOnLongClickListener(null);
    codeView = null;
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
