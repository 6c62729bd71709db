/*
 * The start screen of the host's fragment_container, with three buttons bound through ButterKnife.
 * Scan swaps in the code scanner on the back stack. Setup launches SetupActivity over the current
 * activity.
 */
package io.belvetia.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import io.belvetia.R;
import io.belvetia.ui.SetupActivity;
import io.belvetia.ui.fragments.install.ScanBlackboxCodeFragment;

/**
 * Start screen offering to scan a controller's code, redeem, or set up a new controller.
 */
public class InitialFragment extends Fragment {

    private Unbinder unbinder;

    public static InitialFragment newInstance() {
        return new InitialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views. The fragment can
        // outlive its view while it sits on the back stack.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Opens the controller code scanner in the host's fragment_container; Back returns here.
     */
    @OnClick(R.id.skip_button)
    public void scanButtonClicked(View v) {
        // getFragmentManager is the host's manager, so the host activity must have a
        // fragment_container.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ScanBlackboxCodeFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    @OnClick(R.id.redeem_button)
    public void redeemButtonClicked(View v) {
    }

    @OnClick(R.id.setup_button)
    public void setupButtonClicked(View v) {
        // The new activity is started on top of this one, so backing out of setup returns to this
        // screen.
        Intent i = new Intent(getActivity(), SetupActivity.class);
        startActivity(i);
    }
}
