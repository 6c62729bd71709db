/*
 * Connects a DoorSettingsNewUserFragment to its inflated view tree. The constructor looks up the
 * email field, the invite, back and close buttons and the message label by id, and stores them in
 * the fragment's fields. It also hooks email focus changes and the three button clicks to fragment
 * methods. It keeps the fragment and each view that got a listener, so that unbind can clear the
 * fields and detach the listeners later.
 */
package io.belvetia.ui.fragments.doors.settings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class DoorSettingsNewUserFragment_ViewBinding implements Unbinder {
  private DoorSettingsNewUserFragment target;

  private View emailView;

  private View inviteButtonView;

  private View backButtonView;

  private View closeButtonView;

  /**
   * Each findRequiredView call throws an exception naming the field and method if the id is absent
   * from source, so every view looked up here must exist in the layout.
   */
  public DoorSettingsNewUserFragment_ViewBinding(final DoorSettingsNewUserFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.email, "field 'emailField' and method 'onEmailFocus'");
    target.emailField = Utils.castView(view, R.id.email, "field 'emailField'", EditText.class);
    emailView = view;
    // hasFocus is ignored, so onEmailFocus runs both when the field gains focus and when it loses
    // it.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onEmailFocus();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_button, "field 'inviteButton' and method 'onInviteButtonClicked'");
    target.inviteButton = Utils.castView(view, R.id.invite_button, "field 'inviteButton'", Button.class);
    inviteButtonView = view;
    // Clicks go through DebouncingOnClickListener, which drops rapid repeat taps, so a quick
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is cast to Button before it reaches onInviteButtonClicked.
        target.onInviteButtonClicked(Utils.castParam(v, "doClick", 0, "onInviteButtonClicked", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_back_button, "field 'backButton' and method 'onBackClicked'");
    target.backButton = Utils.castView(view, R.id.setting_back_button, "field 'backButton'", Button.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_close_button, "field 'closeButton' and method 'onCloseButtonClicked'");
    target.closeButton = Utils.castView(view, R.id.setting_close_button, "field 'closeButton'", Button.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseButtonClicked();
      }
    });
    // The message label gets no listener, so unlike the others it is not kept in a field of this
    // class.
    target.messageTV = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageTV'", TextView.class);
  }

  @Override
  public void unbind() {
    DoorSettingsNewUserFragment target = this.target;
    // Clearing this.target first makes a second unbind call throw instead of touching views that
    // were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailField = null;
    target.inviteButton = null;
    target.backButton = null;
    target.closeButton = null;
    target.messageTV = null;

    // Removing the listeners drops the views' references to the fragment held through the
    // anonymous listener classes.
    emailView.setOnFocusChangeListener(null);
    emailView = null;
    inviteButtonView.setOnClickListener(null);
    inviteButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
