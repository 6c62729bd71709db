/*
 * Attaches debounced click listeners to the close, IFTTT and Alexa views, each forwarding to the
 * matching package-private handler on the fragment. No fragment fields are assigned because only
 * methods are bound. The binding keeps each clicked view so that unbind, which may run only once,
 * can remove its listener.
 */
package io.belvetia.ui.fragments.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class ManageIntegrationsFragment_ViewBinding implements Unbinder {
  private ManageIntegrationsFragment target;

  private View closeButtonView;

  private View iftttView;

  private View alexaView;

  public ManageIntegrationsFragment_ViewBinding(final ManageIntegrationsFragment target,
      View source) {
    this.target = target;

    View view;
    // If the id is absent, findRequiredView throws, and this text names the handler in the
    // message.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onBackButtonClicked'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is ignored because the handler takes no parameters.
        target.onBackButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ifttt, "method 'onIftttClicked'");
    iftttView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onIftttClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.alexa, "method 'onAlexaClicked'");
    alexaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAlexaClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ManageIntegrationsFragment target = this.target;
    // The null target marks an earlier unbind; calling again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    iftttView.setOnClickListener(null);
    iftttView = null;
    alexaView.setOnClickListener(null);
    alexaView = null;
  }
}
