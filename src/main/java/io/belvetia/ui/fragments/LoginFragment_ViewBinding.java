/*
 * Fills LoginFragment's bound view fields from the inflated layout and connects its focus and
 * click handlers, then undoes both in unbind. For each id, the constructor looks up the required
 * view and casts it to the field's type. For views with handlers, it also keeps the view in a
 * private field and installs a listener that forwards to the fragment. unbind nulls the fragment's
 * view fields and removes every listener, which is why the fragment's late network callbacks check
 * for a null button.
 */
package io.belvetia.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;

/**
 * Binding values for the login fragment
 */
public class LoginFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target marks the binding as already released.
     */
    private LoginFragment target;

    private View emailView;

    private View loginButtonView;

    private View passwordView;

    private View resetPasswordButtonView;

    private View redeemButtonView;

    private View setupButtonView;

    public LoginFragment_ViewBinding(final LoginFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type, quoting
        // the description string in its message.
        target.loginContainer = Utils.findRequiredViewAsType(source, R.id.login_container, "field 'loginContainer'", LinearLayout.class);
        target.mVersionTV = Utils.findRequiredViewAsType(source, R.id.version, "field 'mVersionTV'", TextView.class);
        // Email and password share onFocusChanged; the handler receives the view itself, so it can
        // tell the two apart.
        view = Utils.findRequiredView(source, R.id.email, "field 'mEmailET' and method 'onFocusChanged'");
        target.mEmailET = Utils.castView(view, R.id.email, "field 'mEmailET'", EditText.class);
        emailView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChanged(v, hasFocus);
            }
        });
        view = Utils.findRequiredView(source, R.id.password, "field 'mPasswordET' and method 'onFocusChanged'");
        target.mPasswordET = Utils.castView(view, R.id.password, "field 'mPasswordET'", EditText.class);
        passwordView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChanged(v, hasFocus);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'loginButtonClicked'");
        target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", Button.class);
        loginButtonView = view;
        // The debouncing listener ignores further clicks on bound views until a reset it posts to
        // the main thread has run.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loginButtonClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.reset_password_button, "field 'mResetPasswordButton' and method 'resetPasswordButtonClicked'");
        target.mResetPasswordButton = Utils.castView(view, R.id.reset_password_button, "field 'mResetPasswordButton'", Button.class);
        resetPasswordButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.resetPasswordButtonClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.setup_button, "field 'mSetupButton' and method 'setupButtonClicked'");
        target.mSetupButton = Utils.castView(view, R.id.setup_button, "field 'mSetupButton'", Button.class);
        setupButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setupButtonClicked(v);
            }
        });
        // redeem_button is looked up and wired like the others, so the layout must contain that
        // id.
        view = Utils.findRequiredView(source, R.id.redeem_button, "field 'mRedeemButton' and method 'redeemButtonClicked'");
        target.mRedeemButton = Utils.castView(view, R.id.redeem_button, "field 'mRedeemButton'", Button.class);
        redeemButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.redeemButtonClicked(v);
            }
        });
        target.mMessageTV = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageTV'", TextView.class);
        target.mLogoIV = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogoIV'", ImageView.class);
        target.noConnectionBanner = Utils.findRequiredViewAsType(source, R.id.no_connection_banner, "field 'noConnectionBanner'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // A local copy lets the fragment's fields be cleared after this.target has been set to
        // null.
        LoginFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loginContainer = null;
        target.mVersionTV = null;
        target.mEmailET = null;
        target.mPasswordET = null;
        target.loginButton = null;
        target.mResetPasswordButton = null;
        target.mSetupButton = null;
        target.mRedeemButton = null;
        target.mMessageTV = null;
        target.mLogoIV = null;
        target.noConnectionBanner = null;

        // Listeners are removed through the stored views, because the fragment's fields were
        // already set to null above.
        emailView.setOnFocusChangeListener(null);
        emailView = null;
        passwordView.setOnFocusChangeListener(null);
        passwordView = null;
        loginButtonView.setOnClickListener(null);
        loginButtonView = null;
        resetPasswordButtonView.setOnClickListener(null);
        resetPasswordButtonView = null;
        setupButtonView.setOnClickListener(null);
        setupButtonView = null;
        redeemButtonView.setOnClickListener(null);
        redeemButtonView = null;
    }
}
