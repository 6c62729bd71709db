/*
 * Connects a ManageBlackboxFragment to its inflated layout. The constructor finds four required
 * views by id, stores them in the fragment's fields, and puts debounced click listeners on the
 * close and add-controller buttons that call the fragment's handlers. unbind undoes this exactly
 * once: it clears the fragment's fields and then removes both listeners.
 */
package io.belvetia.ui.fragments.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class ManageBlackboxFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a non-null value means the bindings are still live.
   */
  private ManageBlackboxFragment target;

  /**
   * Kept separately from target.closeButton so unbind can still reach the view to remove its
   * listener after the fragment field is cleared.
   */
  private View closeButtonView;

  private View addControllerButtonView;

  public ManageBlackboxFragment_ViewBinding(final ManageBlackboxFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message if the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'onCloseButtonClicked'");
    target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", Button.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam casts the clicked view to Button for the handler's parameter; its string
        // arguments only build the error message if that cast fails.
        target.onCloseButtonClicked(Utils.castParam(clicked, "doClick", 0, "onCloseButtonClicked", 0, Button.class));
      }
    });
    target.blackboxesList = Utils.findRequiredViewAsType(source, R.id.blackboxes_list, "field 'blackboxesList'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.add_controller_button, "field 'addControllerButton' and method 'onAddControllerButtonClicked'");
    target.addControllerButton = Utils.castView(view, R.id.add_controller_button, "field 'addControllerButton'", Button.class);
    addControllerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddControllerButtonClicked(Utils.castParam(clicked, "doClick", 0, "onAddControllerButtonClicked", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    ManageBlackboxFragment target = this.target;
    // A second call finds target already null and throws instead of clearing anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeButton = null;
    target.blackboxesList = null;
    target.progressBar = null;
    target.addControllerButton = null;

    // The listener's inner class holds the fragment, so removing it keeps the button from
    // referencing a fragment whose bindings are gone.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    addControllerButtonView.setOnClickListener(null);
    addControllerButtonView = null;
  }
}
