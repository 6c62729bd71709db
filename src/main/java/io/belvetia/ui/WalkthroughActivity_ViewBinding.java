/*
 * Connects WalkthroughActivity's annotated fields to views in its window and sends next_button
 * clicks to onNextClicked. The constructor looks up each view by id and fails when one is missing
 * or has the wrong type. unbind undoes all of this, clearing the fields and the click listener.
 */
package io.belvetia.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class WalkthroughActivity_ViewBinding implements Unbinder {
  private WalkthroughActivity target;

  /**
   * Kept so unbind can still reach the button to remove its listener after the target's fields
   * have been cleared.
   */
  private View nextButtonView;

  /**
   * Searches from the window's decor view, so the layout must already be set; onCreate calls
   * setContentView before binding.
   */
  public WalkthroughActivity_ViewBinding(WalkthroughActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WalkthroughActivity_ViewBinding(final WalkthroughActivity target, View source) {
    this.target = target;

    View view;
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    // A single lookup serves both the field and the click method, and the description names both
    // for the error message.
    view = Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'onNextClicked'");
    target.nextButton = Utils.castView(view, R.id.next_button, "field 'nextButton'", Button.class);
    nextButtonView = view;
    // A debouncing listener, so a rapid double tap does not run onNextClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Casts the clicked view to Button to match onNextClicked's parameter.
        target.onNextClicked(Utils.castParam(clicked, "doClick", 0, "onNextClicked", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    WalkthroughActivity target = this.target;
    // A second unbind throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.title = null;
    target.subtitle = null;
    target.nextButton = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
