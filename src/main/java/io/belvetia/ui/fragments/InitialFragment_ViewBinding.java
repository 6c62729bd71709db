/*
 * Connects three buttons of the initial fragment's layout to click handlers on the fragment and
 * detaches them again on unbind. The constructor looks up each view by id, keeps it in a field and
 * installs a debouncing listener that forwards the click to the fragment. unbind uses those fields
 * to remove the listeners.
 */
package io.belvetia.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

/**
 * View bindings for the initial fragment
 */

public class InitialFragment_ViewBinding implements Unbinder {
    private InitialFragment target;

    private View skipButtonView;

    private View redeemButtonView;

    private View setupButtonView;

    public InitialFragment_ViewBinding(final InitialFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if source lacks the id, quoting the description string in its
        // message; skip_button clicks go to scanButtonClicked.
        view = Utils.findRequiredView(source, R.id.skip_button, "method 'scanButtonClicked'");
        skipButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.scanButtonClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.redeem_button, "method 'redeemButtonClicked'");
        redeemButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.redeemButtonClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.setup_button, "method 'setupButtonClicked'");
        setupButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setupButtonClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind call throws, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        skipButtonView.setOnClickListener(null);
        skipButtonView = null;
        redeemButtonView.setOnClickListener(null);
        redeemButtonView = null;
        setupButtonView.setOnClickListener(null);
        setupButtonView = null;
    }
}
