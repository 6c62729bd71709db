/*
 * Looks up the main fragment's views in the inflated layout, stores them in the fragment's fields,
 * and routes clicks on the invited-doors, my-doors, menu and logo views to the fragment's handler
 * methods. The constructor does every lookup and wires every listener at once, so each listed id
 * must exist in the source view. The four clicked views are also kept in this object so unbind()
 * can detach their listeners. unbind() then clears the fragment's view fields and may be called
 * only once.
 */
package io.belvetia.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;
import io.belvetia.ui.custom.PagerIndicator;
import io.belvetia.ui.fragments.doors.DoorViewPager;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(); a null value marks the binding as already released.
   */
  private MainFragment target;

  /**
   * Kept only so unbind() can remove the click listener from this view.
   */
  private View invitedDoorsButtonView;
  private View myDoorsButtonView;
  private View menuButtonView;
  private View logoView;

  /**
   * The description strings passed to Utils name the field and method that needed the view, for
   * use in the error Butter Knife raises when an id is absent or has the wrong type.
   */
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(
        source, R.id.main_fragment_view, "field 'mRootView'", RelativeLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(
        source, R.id.view_pager, "field 'mViewPager'", DoorViewPager.class);
    target.mHeaderImage = Utils.findRequiredViewAsType(
        source, R.id.header_bg, "field 'mHeaderImage'", ImageView.class);
    // One View variable is reused for each view that needs both a field and a listener: it is
    // found untyped, cast for the field, then kept here and given the listener.
    View view;
    view = Utils.findRequiredView(
        source, R.id.invited_doors_button, "field 'mInvitedDoorsButton' and method "
            + "'onInvitedDoorsButtonClicked'"
    );
    target.mInvitedDoorsButton = Utils.castView(view, R.id.invited_doors_button, "field "
        + "'mInvitedDoorsButton'", Button.class
    );
    invitedDoorsButtonView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the current one has been
    // fully processed, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInvitedDoorsButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(
        source, R.id.my_doors_button, "field 'mMyDoorsButton' and method "
            + "'onMyDoorsButtonClicked'"
    );
    target.mMyDoorsButton = Utils.castView(view, R.id.my_doors_button, "field "
        + "'mMyDoorsButton'", Button.class
    );
    myDoorsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMyDoorsButtonClicked(v);
      }
    });
    target.mZeroDoorContainer = Utils.findRequiredViewAsType(
        source, R.id.zero_doors_container, "field 'mZeroDoorContainer'", RelativeLayout.class
    );
    target.mDoorErrorTV = Utils.findRequiredViewAsType(
        source, R.id.zero_door_message, "field 'mDoorErrorTV'", TextView.class
    );
    target.mDoorSettingsView = Utils.findRequiredViewAsType(
        source, R.id.door_settings_container, "field 'mDoorSettingsView'", FrameLayout.class
    );
    target.pagerIndicator = Utils.findRequiredViewAsType(
        source, R.id.pager_indicator, "field 'pagerIndicator'", PagerIndicator.class
    );
    target.progressBar = Utils.findRequiredViewAsType(
        source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class
    );
    target.doorNameLabel = Utils.findRequiredViewAsType(
        source, R.id.door_name, "field 'doorNameLabel'", TextView.class
    );
    target.noConnection = Utils.findRequiredViewAsType(
        source, R.id.no_connection_banner_home, "field 'noConnection'", LinearLayout.class
    );
    view = Utils.findRequiredView(
        source, R.id.menu_button, "field 'menuButton' and method 'onMenuButtonClicked'"
    );
    target.menuButton = Utils.castView(view, R.id.menu_button, "field 'menuButton'", Button.class);
    menuButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuButtonClicked(v);
      }
    });
    // The logo has no fragment field, so it is only looked up and wired to onLogoClicked.
    view = Utils.findRequiredView(source, R.id.logo, "method 'onLogoClicked'");
    logoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogoClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // Clearing target first makes a second unbind() call fail here instead of touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mViewPager = null;
    target.mHeaderImage = null;
    target.mInvitedDoorsButton = null;
    target.mMyDoorsButton = null;
    target.mZeroDoorContainer = null;
    target.mDoorErrorTV = null;
    target.mDoorSettingsView = null;
    target.pagerIndicator = null;
    target.progressBar = null;
    target.doorNameLabel = null;
    target.noConnection = null;
    target.menuButton = null;

    // The anonymous listeners capture the fragment, so removing them keeps the views from holding
    // it after unbinding.
    invitedDoorsButtonView.setOnClickListener(null);
    invitedDoorsButtonView = null;
    myDoorsButtonView.setOnClickListener(null);
    myDoorsButtonView = null;
    menuButtonView.setOnClickListener(null);
    menuButtonView = null;
    logoView.setOnClickListener(null);
    logoView = null;
  }
}
