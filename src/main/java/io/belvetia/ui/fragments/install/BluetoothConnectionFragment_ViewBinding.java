/*
 * Connects BluetoothConnectionFragment to its layout views. The constructor looks up the title,
 * the device list and the retry button by id and stores them in the fragment's fields. It routes
 * list item taps, with their position, to onDeviceSelected, and button clicks to
 * tryAgainButtonClicked. unbind sets those fields to null and detaches both listeners.
 */
package io.belvetia.ui.fragments.install;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class BluetoothConnectionFragment_ViewBinding implements Unbinder {
  private BluetoothConnectionFragment target;

  /**
   * Kept so unbind can detach the listeners after the fragment's fields are cleared.
   */
  private View foundDevicesView;
  private View tryAgainButtonView;

  @UiThread
  public BluetoothConnectionFragment_ViewBinding(final BluetoothConnectionFragment target,
      View source) {
    this.target = target;

    // The required lookups throw when the id is missing or the view has the wrong type, and the
    // message names the field.
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.found_devices, "field 'foundDevices' and method 'onDeviceSelected'");
    target.foundDevices = Utils.castView(view, R.id.found_devices, "field 'foundDevices'", ListView.class);
    foundDevicesView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onDeviceSelected(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.try_again_button, "field 'tryAgainButton' and method 'tryAgainButtonClicked'");
    target.tryAgainButton = Utils.castView(view, R.id.try_again_button, "field 'tryAgainButton'", Button.class);
    tryAgainButtonView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap starts a single
    // rescan.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.tryAgainButtonClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BluetoothConnectionFragment target = this.target;
    // target is set to null first, so a second unbind call throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
    target.foundDevices = null;
    target.tryAgainButton = null;

    ((AdapterView<?>) foundDevicesView).setOnItemClickListener(null);
    foundDevicesView = null;
    tryAgainButtonView.setOnClickListener(null);
    tryAgainButtonView = null;
  }
}
