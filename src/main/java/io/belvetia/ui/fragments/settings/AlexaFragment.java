/*
 * Shows the Alexa integration screen and handles its two buttons. Close pops this fragment off the
 * back stack. Continue replaces it with a PIN entry screen for "alexa" and adds that to the back
 * stack, so back returns here. ButterKnife.bind in onCreateView attaches the click handlers to the
 * inflated layout, so the buttons respond only once the view exists.
 */
package io.belvetia.ui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.ui.MainActivity;
import io.belvetia.ui.fragments.pin.PinEntryFragment;

public class AlexaFragment extends Fragment {
    private static final String TAG = "Alexa";

    public AlexaFragment() {
    }

    /**
     * Takes no arguments, and the new instance carries no state.
     */
    public static AlexaFragment newInstance() {
        return new AlexaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_integrations_alexa, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick(R.id.close_button)
    void onCloseButtonClicked() {
        // popBackStack is asynchronous: the fragment is removed on a later pass of the main
        // thread, not before this method returns.
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.continue_button)
    void onContinueButtonClicked()
    {
        PinEntryFragment fragment = PinEntryFragment.newInstance( "alexa", true);
        // The cast requires the host activity to be MainActivity. Any other host throws
        // ClassCastException here, before the transaction runs, and PIN results go to that
        // activity rather than to this fragment.
        fragment.onPinCodeEnteredListener = (MainActivity) getActivity();

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack("alexa")
                .commit();
    }
}
