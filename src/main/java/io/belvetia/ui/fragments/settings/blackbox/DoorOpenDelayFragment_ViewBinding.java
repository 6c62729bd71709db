/*
 * Connects the door delay screen's views to the fragment's fields by id and routes back-button
 * taps through a debouncing listener to onBackButtonClicked. The constructor has to run before the
 * fragment touches any bound field, and unbind clears those same fields and the click listener.
 */
package io.belvetia.ui.fragments.settings.blackbox;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class DoorOpenDelayFragment_ViewBinding implements Unbinder {
  private DoorOpenDelayFragment target;

  private View backButtonView;

  public DoorOpenDelayFragment_ViewBinding(final DoorOpenDelayFragment target, View source) {
    this.target = target;

    View view;
    // The back button is looked up once and used twice: as the backButton field and as the click
    // target. A missing id fails here, and the message names both uses.
    view = Utils.findRequiredView(source, R.id.setting_back_button, "field 'backButton' and method 'onBackButtonClicked'");
    target.backButton = Utils.castView(view, R.id.setting_back_button, "field 'backButton'", Button.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackButtonClicked(Utils.castParam(v, "doClick", 0, "onBackButtonClicked", 0, Button.class));
      }
    });
    target.timesList = Utils.findRequiredViewAsType(source, R.id.times_list, "field 'timesList'", ListView.class);
    target.repeatAlert = Utils.findRequiredViewAsType(source, R.id.senable_repeat, "field 'repeatAlert'", Switch.class);
    target.infoRepeatAlert = Utils.findRequiredViewAsType(source, R.id.ibInfoRepeatAlert, "field 'infoRepeatAlert'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DoorOpenDelayFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.timesList = null;
    target.repeatAlert = null;
    target.infoRepeatAlert = null;

    // The click listener is removed from the button so it no longer holds a reference to the
    // fragment.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
