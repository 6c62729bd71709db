/*
 * Collects a door name and a door position, checks both, and hands them to the parent fragment.
 * The parent supplies the position list each time the UI is built, both on view creation and on
 * every resume, so the spinner reflects the parent's current positions. Position 0 in that list is
 * treated as a placeholder that must not be chosen.
 */
package io.belvetia.ui.fragments.settings.blackbox;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;

import java.util.ArrayList;

/**
 * Collects a door name and position. It must be hosted as a child of AddDoorFragment or
 * UpdateDoorFragment, because the parent is cast to one of them both when reading positions and
 * when reporting the result.
 */
public class NameDoorFragment extends Fragment {

    private static final String TAG = "NameDoor";

    @BindView(R.id.door_name)
    EditText doorNameTV;

    @BindView(R.id.door_position)
    Spinner doorPositionSP;

    @BindView(R.id.error_message)
    TextView errorMessageTV;

    private ArrayList<String> availablePositions;
    private boolean isVersion2 =  false;
    private String blackboxCode = "";

    public static NameDoorFragment newInstance() {
        NameDoorFragment fragment = new NameDoorFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blackbox_name_door, container, false);
        ButterKnife.bind(this, view);
        initUi();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner adapter is rebuilt here so that positions the parent changed while this
        // fragment was paused appear.
        initUi();
    }

    @OnClick(R.id.save_button)
    void onSaveButtonClicked() {
        errorMessageTV.setVisibility(View.GONE);
        String doorName = doorNameTV.getText().toString().trim();
        // The name is trimmed first, so a name made only of spaces counts as empty.
        if (doorName == null || doorName.length() <= 0) {
            showError(getString(R.string.fragment_name_door_required));
            return;
        }

        int selectedPosition = doorPositionSP.getSelectedItemPosition();
        // The text of the selected item is what the parent receives as the door channel, not its
        // index.
        String doorChannel = doorPositionSP.getSelectedItem().toString();
        // Index 0 is the placeholder entry, so the user has to pick a real position.
        if (selectedPosition == 0) {
            showError(getString(R.string.fragment_name_door_select_position));
            return;
        }

        if (getParentFragment() instanceof UpdateDoorFragment) {
            ((UpdateDoorFragment) getParentFragment()).onDoorNamed(doorName, doorChannel);
        } else {
            ((AddDoorFragment) getParentFragment()).onDoorNamed(doorName, doorChannel);
        }

    }

    private void initUi() {
        availablePositions = getParentFragment() instanceof UpdateDoorFragment
                ? ((UpdateDoorFragment) getParentFragment()).getAvailablePositions()
                : ((AddDoorFragment) getParentFragment()).getAvailablePositions();
        // The count excludes the first entry, which is the placeholder.
        Log.i(TAG, "Found " + (availablePositions.size() - 1) + " positions");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.available_position_list_item, availablePositions);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        doorPositionSP.setAdapter(dataAdapter);

    }

    private void showError(String message) {
        errorMessageTV.setText(message);
        errorMessageTV.setVisibility(View.VISIBLE);
    }
}
