/*
 * Assigns the VideoView with id video to WalkthroughFragment's videoView field when constructed,
 * and clears that field on unbind, throwing if unbind is called a second time.
 */
package io.belvetia.ui.fragments;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvetia.R;

public class WalkthroughFragment_ViewBinding implements Unbinder {
  private WalkthroughFragment target;

  public WalkthroughFragment_ViewBinding(WalkthroughFragment target, View source) {
    this.target = target;

    // Throws an exception naming the field if the layout has no such view or the view is not a
    // VideoView.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video, "field 'videoView'", VideoView.class);
  }

  @Override
  public void unbind() {
    WalkthroughFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
  }
}
