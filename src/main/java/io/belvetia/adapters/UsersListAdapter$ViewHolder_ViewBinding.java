/*
 * Wires a UsersListAdapter.ViewHolder to the views of one inflated row. The constructor looks up
 * the name, pending, spinner and remove-button views by id into the holder's fields and routes
 * clicks on the remove button to onRemoveClicked. unbind later clears those fields and the
 * listener, and may run only once per binding.
 */
package io.belvetia.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class UsersListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UsersListAdapter.ViewHolder target;

  /**
   * Kept so unbind can still detach the click listener after target has been set to null.
   */
  private View removeUserView;

  public UsersListAdapter$ViewHolder_ViewBinding(final UsersListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.pending = Utils.findRequiredViewAsType(source, R.id.pending, "field 'pending'", TextView.class);
    target.busyIndicator = Utils.findRequiredViewAsType(source, R.id.busy_indicator, "field 'busyIndicator'", ProgressBar.class);
    View view;
    // The remove view is looked up once and used both as the holder's removeButton field and as
    // the click source.
    view = Utils.findRequiredView(source, R.id.remove_user, "field 'removeButton' and method 'onRemoveClicked'");
    target.removeButton = Utils.castView(view, R.id.remove_user, "field 'removeButton'", Button.class);
    removeUserView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRemoveClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    UsersListAdapter.ViewHolder target = this.target;
    // target doubles as the bound flag: null means unbind already ran, so a second call throws
    // instead of failing on null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userName = null;
    target.pending = null;
    target.busyIndicator = null;
    target.removeButton = null;

    removeUserView.setOnClickListener(null);
    removeUserView = null;
  }
}
