/*
 * Collects a door's name and position and hands them to the parent SetupDoorsFragment when Save is
 * pressed. Views are bound in onCreateView and unbound in onDestroyView. Every resume empties the
 * form, so each visit to this page starts with a blank door.
 */
package io.belvetia.ui.fragments.install.doors;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import io.belvetia.KeyboardHelper;
import io.belvetia.R;
import io.belvetia.listeners.SetupStateChangeListener;
import io.belvetia.persistence.Persist;
import io.belvetia.ui.ConfigureActivity;
import io.belvetia.ui.fragments.install.SetupDoorsFragment;
import io.belvetia.util.SetupState;

public class NameDoorFragment extends Fragment {

    private static final String TAG = "NameDoor";
    @BindView(R.id.door_name)
    EditText doorNameTV;
    @BindView(R.id.door_position)
    Spinner doorPositionSP;
    @BindView(R.id.error_message)
    TextView errorMessageTV;
    @BindView(R.id.save_button)
    Button saveButton;

    /**
     * First set in onAttach from ConfigureActivity, then replaced in onCreateView with the
     * persisted setup state, because onAttach runs first.
     */
    private SetupState state;
    private SetupStateChangeListener callback;
    private Unbinder unbinder;

    public static NameDoorFragment newInstance() {
        return new NameDoorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_name_door, container, false);
        //noinspection ConstantConditions
        state = Persist.getSetupState();
        unbinder = ButterKnife.bind(this, rootView);
        initUi();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because unbinding twice throws.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume clears the name, selects the first position and hides the error.
        initUi();
        clearFields();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ConfigureActivity, or these casts throw.
        state = ((ConfigureActivity) getActivity()).getState();
        callback = (ConfigureActivity) getActivity();
    }

    @OnClick(R.id.save_button)
    void onSaveButtonClicked() {
        // Disabled while the click is handled and re-enabled on both paths.
        saveButton.setEnabled(false);
        errorMessageTV.setVisibility(View.GONE);

        // The text is trimmed, so a name made only of spaces counts as empty and shows the error.
        String name = doorNameTV.getText().toString().trim();
        if (name == null || name.length() <= 0) {
            showError("Door name is required.");
            saveButton.setEnabled(true);
        } else {
            // The keyboard is dismissed only when a view has focus, since that view's window token
            // is needed. The position passed on is the spinner index plus one, so the first entry
            // gives 1 and the third gives 3.
            if (requireActivity().getCurrentFocus() != null) {
                KeyboardHelper.dismissKeyboard(requireActivity().getCurrentFocus().getWindowToken());
            }
            ((SetupDoorsFragment) getParentFragment()).onDoorNamed(name, doorPositionSP.getSelectedItemPosition() + 1);
            saveButton.setEnabled(true);
        }
    }

    private void initUi() {
    }


    private void clearFields() {
        doorNameTV.setText("");
        doorPositionSP.setSelection(0);
        errorMessageTV.setVisibility(View.GONE);
    }

    private void showError(String errorMessage) {
        errorMessageTV.setText(errorMessage);
        errorMessageTV.setVisibility(View.VISIBLE);
    }
}
