/*
 * Confirms a newly chosen PIN and stores it as soon as the fragment is created. onCreate reads the
 * PIN, the back-stack id and the integration flag from the arguments, then writes the PIN both to
 * Persist and to the cached Settings. Done leads one of three ways: it opens an external app by
 * package name when the flag is set, replaces the container with MainFragment when the id is
 * "main" in any letter case, or otherwise pops the back stack to the named entry. Close only hides
 * the keyboard and pops the top entry.
 */
package io.belvetia.ui.fragments.pin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.models.Settings;
import io.belvetia.persistence.Persist;
import io.belvetia.ui.fragments.MainFragment;
import io.belvetia.util.AppUtil;

public class PinSavedFragment extends Fragment {

    /**
     * These three keys are written by newInstance and read back in onCreate.
     */
    private static final String PIN_CODE = "pin_code";
    private static final String FROM_ALEXA_INTEGRATION = "from_alexa";
    private static final String BACK_STACK_ID = "back_stack_id";
    private boolean fromAlexaIntegration = false;
    private String pinCode;
    private String backStackId = null;
    private static final String TAG = "PinSaved";

    @BindView(R.id.instructions) TextView instructions;
    @BindView(R.id.done_button) Button doneButton;

    public static PinSavedFragment newInstance(String pinCode, String backStackId, boolean fromAlexaIntegration) {
        PinSavedFragment fragment = new PinSavedFragment();
        Bundle args = new Bundle();
        args.putString(PIN_CODE, pinCode);
        args.putString(BACK_STACK_ID, backStackId);
        args.putBoolean(FROM_ALEXA_INTEGRATION, fromAlexaIntegration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pinCode = getArguments().getString(PIN_CODE);
            fromAlexaIntegration = getArguments().getBoolean(FROM_ALEXA_INTEGRATION);
            backStackId = getArguments().getString(BACK_STACK_ID);
        }
        // Runs on every onCreate, so the PIN is written again whenever the fragment is recreated;
        // without arguments, pinCode is null and null is saved.
        Persist.savePin(pinCode);
        Settings settings = Settings.cached(getActivity());
        // The cached Settings object gets its pin_code replaced and is then written back through
        // Settings.save.
        settings.pin_code = pinCode;
        Settings.save(getActivity(), settings);
        Log.e(TAG, "BACK STACK ID = "+backStackId);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_code_saved, container, false);
        ButterKnife.bind(this, view);
        initUi();
        return view;
    }

    @OnClick(R.id.close_button) void onCloseButtonClicked() {
        hideKeyboard();
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.done_button) void onDoneButtonClicked() {
        close();
    }

    private void initUi() {
        Resources resources = getActivity().getResources();
        // The layout supplies the default texts; only when the flag is set are the instructions
        // and button label swapped.
        if (fromAlexaIntegration) {
            instructions.setText(resources.getString(R.string.pin_code_instructions_saved_alexa));
            doneButton.setText(resources.getString(R.string.pin_code_alexa_button));
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // Uses the window token of this fragment's own view, which exists while its buttons can be
        // clicked.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void close() {
        hideKeyboard();
        if (fromAlexaIntegration) {
            AppUtil.openApp(getActivity(), "com.amazon.dee.app");
        } else if(backStackId.equalsIgnoreCase("main")){
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new MainFragment())
                    .commit();
        }else{
            Log.i(TAG, "Popping back to "+backStackId);
            // POP_BACK_STACK_INCLUSIVE removes the named entry as well as everything above it, so
            // the screen below that entry is shown.
            getFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
