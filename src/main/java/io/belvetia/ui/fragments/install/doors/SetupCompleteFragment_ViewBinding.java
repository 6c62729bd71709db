/*
 * Connects SetupCompleteFragment's annotated fields and click methods to the views of its inflated
 * layout, and undoes that on unbind. The constructor looks up each required id and casts the view
 * into the fragment's field. For the two buttons it also installs debouncing click listeners that
 * call the fragment's handlers. unbind clears the fragment's view fields and the listeners, and
 * may run only once per binding.
 */
package io.belvetia.ui.fragments.install.doors;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class SetupCompleteFragment_ViewBinding implements Unbinder {
  private SetupCompleteFragment target;

  private View addButtonView;
  private View finishButtonView;

  public SetupCompleteFragment_ViewBinding(SetupCompleteFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, with this description in its message, if the layout lacks the id.
    view = Utils.findRequiredView(source, R.id.setup_complete_add, "field 'setupAddBtn' and method 'onAddControllerClick'");
    target.setupAddBtn = Utils.castView(view, R.id.setup_complete_add, "field 'setupAddBtn'", Button.class);
    // Kept here so unbind can still remove the listener after the fragment's own field has been
    // nulled.
    addButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddControllerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.setup_complete_finish, "field 'setupFinishBtn' and method 'onFinishClick'");
    target.setupFinishBtn = Utils.castView(view, R.id.setup_complete_finish, "field 'setupFinishBtn'", Button.class);
    finishButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFinishClick();
      }
    });
    target.v2Controller = Utils.findRequiredViewAsType(source, R.id.setup_complete_image, "field 'v2Controller'", ImageView.class);
    target.v3Controller = Utils.findRequiredViewAsType(source, R.id.setup_complete_image_v3, "field 'v3Controller'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupCompleteFragment target = this.target;
    // A second unbind throws, because target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setupAddBtn = null;
    target.setupFinishBtn = null;
    target.v2Controller = null;
    target.v3Controller = null;

    addButtonView.setOnClickListener(null);
    addButtonView = null;
    finishButtonView.setOnClickListener(null);
    finishButtonView = null;
  }
}
