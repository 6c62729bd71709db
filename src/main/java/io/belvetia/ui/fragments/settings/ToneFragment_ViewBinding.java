/*
 * Sets the fragment's tone list from the inflated layout, throwing if the view is missing or not a
 * ListView. unbind clears the field and may run only once.
 */
package io.belvetia.ui.fragments.settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvetia.R;

public class ToneFragment_ViewBinding implements Unbinder {
  private ToneFragment target;

  public ToneFragment_ViewBinding(ToneFragment target, View source) {
    this.target = target;

    target.toneList = Utils.findRequiredViewAsType(source, R.id.tone_list, "field 'toneList'", ListView.class);
  }

  @Override
  public void unbind() {
    ToneFragment target = this.target;
    // target is null only after an earlier unbind, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toneList = null;
  }
}
