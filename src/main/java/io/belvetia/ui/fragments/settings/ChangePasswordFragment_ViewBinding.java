/*
 * Wires the change-password screen's views into a ChangePasswordFragment and routes their clicks
 * to its handler methods. The constructor looks up the three EditText fields and the change
 * button, keeps each clicked view in its own field, and attaches a debouncing listener. Each
 * listener casts the clicked view to the handler's parameter type before calling the fragment.
 * unbind may run only once, after the constructor: it clears the fragment's view fields and
 * detaches every listener so the views stop holding the fragment.
 */
package io.belvetia.ui.fragments.settings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class ChangePasswordFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null here is how a second unbind is detected.
   */
  private ChangePasswordFragment target;

  /**
   * This and the next four view fields keep a clicked view only so unbind can detach its listener;
   * this one holds the change button.
   */
  private View view7f0a00d0;

  private View view7f0a0168;

  private View view7f0a013f;

  private View view7f0a012e;

  private View view7f0a0108;

  public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
    this.target = target;

    View view;
    target.oldPassword = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'oldPassword'", EditText.class);
    target.newPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPassword'", EditText.class);
    target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'confirmPassword'", EditText.class);
    // findRequiredView throws if the layout lacks this id, and the text names the field and method
    // in its message, so a layout change fails here and not on a later click.
    view = Utils.findRequiredView(source, R.id.change_button, "field 'changeButton' and method 'onChangeButtonClicked'");
    target.changeButton = Utils.castView(view, R.id.change_button, "field 'changeButton'", Button.class);
    view7f0a00d0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks the clicked view against Button before the handler sees it, so a
        // mismatched view type throws instead of being passed through.
        target.onChangeButtonClicked(Utils.<Button>castParam(p0, "doClick", 0, "onChangeButtonClicked", 0, Button.class));
      }
    });
    // The close button is only listened to and is not stored on the fragment, so this class keeps
    // the only reference to it.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseButtonClicked'");
    view7f0a0168 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked(Utils.<Button>castParam(p0, "doClick", 0, "onCloseButtonClicked", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.new_password_visibility_button, "method 'onNewPasswordVisibilityButtonClicked'");
    view7f0a013f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewPasswordVisibilityButtonClicked(Utils.<ImageButton>castParam(p0, "doClick", 0, "onNewPasswordVisibilityButtonClicked", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.old_password_visibility_button, "method 'onOldPasswordVisibilityButtonClicked'");
    view7f0a012e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOldPasswordVisibilityButtonClicked(Utils.<ImageButton>castParam(p0, "doClick", 0, "onOldPasswordVisibilityButtonClicked", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_password_visibility_button, "method 'onConfirmPasswordVisibilityButtonClicked'");
    view7f0a0108 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmPasswordVisibilityButtonClicked(Utils.<ImageButton>castParam(p0, "doClick", 0, "onConfirmPasswordVisibilityButtonClicked", 0, ImageButton.class));
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordFragment target = this.target;
    // Copying target into a local and nulling the field first makes a repeated call throw instead
    // of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oldPassword = null;
    target.newPassword = null;
    target.confirmPassword = null;
    target.changeButton = null;

    // Each anonymous listener captures target, so removing them stops the views from keeping the
    // fragment reachable.
    view7f0a00d0.setOnClickListener(null);
    view7f0a00d0 = null;
    view7f0a0168.setOnClickListener(null);
    view7f0a0168 = null;
    view7f0a013f.setOnClickListener(null);
    view7f0a013f = null;
    view7f0a012e.setOnClickListener(null);
    view7f0a012e = null;
    view7f0a0108.setOnClickListener(null);
    view7f0a0108 = null;
  }
}
