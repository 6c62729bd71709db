/*
 * Wires the three text views of a door alert row into a DoorAlertsListAdapter.ViewHolder by
 * resource id, failing at once if any id is missing or of the wrong type, and clears those fields
 * again on unbind.
 */
package io.belvetia.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvetia.R;

public class DoorAlertsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DoorAlertsListAdapter.ViewHolder target;

  public DoorAlertsListAdapter$ViewHolder_ViewBinding(DoorAlertsListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.settingName = Utils.findRequiredViewAsType(source, R.id.door_setting_name, "field 'settingName'", TextView.class);
    target.settingDesc = Utils.findRequiredViewAsType(source, R.id.door_setting_desc, "field 'settingDesc'", TextView.class);
    target.settingValue = Utils.findRequiredViewAsType(source, R.id.door_setting_value, "field 'settingValue'", TextView.class);
  }

  @Override
  public void unbind() {
    DoorAlertsListAdapter.ViewHolder target = this.target;
    // A second unbind fails here, because the first unbind already set the target reference to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingName = null;
    target.settingDesc = null;
    target.settingValue = null;
  }
}
