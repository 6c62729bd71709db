/*
 * Connects SettingsFragment to its layout. The constructor looks up the list and the two text
 * views by id and assigns them to the fragment's fields, then routes clicks on the logout button
 * to onLogoutButtonClicked. unbind reverses this by clearing the fields and the click listener,
 * and throws if it is called a second time.
 */
package io.belvetia.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

public class SettingsFragment_ViewBinding implements Unbinder {
    private SettingsFragment target;

    private View logoutButtonView;

    public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws an exception naming the field when the id is absent or the
        // view is of another type.
        target.settingsList = Utils.findRequiredViewAsType(source, R.id.settings_list, "field 'settingsList'", ListView.class);
        target.mSignedInAsTxt = Utils.findRequiredViewAsType(source, R.id.logout_text, "field 'mSignedInAsTxt'", TextView.class);
        target.mVersionTxt = Utils.findRequiredViewAsType(source, R.id.version, "field 'mVersionTxt'", TextView.class);
        view = Utils.findRequiredView(source, R.id.logout_button, "method 'onLogoutButtonClicked'");
        logoutButtonView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, and the clicked view is cast to
        // Button to match the handler's parameter.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLogoutButtonClicked(Utils.castParam(clicked, "doClick", 0, "onLogoutButtonClicked", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        SettingsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.settingsList = null;
        target.mSignedInAsTxt = null;
        target.mVersionTxt = null;

        // Removing the listener stops the button from keeping a reference to the fragment.
        logoutButtonView.setOnClickListener(null);
        logoutButtonView = null;
    }
}
