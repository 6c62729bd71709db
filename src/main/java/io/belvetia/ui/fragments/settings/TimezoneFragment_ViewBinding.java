/*
 * Fills the fragment's list and search field from the inflated layout. findRequiredViewAsType
 * throws if either id is missing or has the wrong view type. unbind clears both fields and may run
 * only once.
 */
package io.belvetia.ui.fragments.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvetia.R;

public class TimezoneFragment_ViewBinding implements Unbinder {
  private TimezoneFragment target;

  public TimezoneFragment_ViewBinding(TimezoneFragment target, View source) {
    this.target = target;

    target.timezoneList = Utils.findRequiredViewAsType(source, R.id.timezone_list, "field 'timezoneList'", ListView.class);
    target.searchField = Utils.findRequiredViewAsType(source, R.id.search, "field 'searchField'", EditText.class);
  }

  @Override
  public void unbind() {
    TimezoneFragment target = this.target;
    // Throws on a repeated unbind because target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timezoneList = null;
    target.searchField = null;
  }
}
