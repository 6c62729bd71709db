/*
 * Shows a list of the three door interactions (swipe, tap, press and hold), marks the one
 * currently chosen, and saves the user's pick into the cached Settings. onCreateView binds the
 * views before initUi builds the adapter and sets the selection. The close button pops the back
 * stack.
 */
package io.belvetia.ui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.adapters.InteractionListAdapter;
import io.belvetia.models.Settings;
import io.belvetia.persistence.Persist;
import io.belvetia.service.Constants;

import java.util.ArrayList;

public class DoorInteractionFragment extends Fragment {

  /**
   * These indexes match the order in which initUi adds interactions to the list, so a list
   * position can go straight to setSelectedInteraction.
   */
  private static final int SWIPE = 0;
  private static final int TAP = 1;
  private static final int PRESS_HOLD = 2;

  @BindView(R.id.interaction_list)
  ListView interaction_list;

  @BindView(R.id.close_button)
  Button closeButton;

  String selectedInteraction;
  InteractionListAdapter adapter;
  Settings settings;

  public static DoorInteractionFragment newInstance() {
    DoorInteractionFragment fragment = new DoorInteractionFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view =
        inflater.inflate(R.layout.fragment_door_interaction, container, /* attachToRoot= */ false);
    ButterKnife.bind(this, view);

    initUi();

    return view;
  }

  private void initUi() {
    settings = Settings.cached(getActivity());

    // Insertion order fixes each row's position: swipe is 0, tap is 1, press and hold is 2,
    // matching the constants above.
    ArrayList<Constants.DoorInteraction> interactions = new ArrayList<>();
    interactions.add(Constants.DoorInteraction.SWIPE_DOOR);
    interactions.add(Constants.DoorInteraction.TAP_DOOR);
    interactions.add(Constants.DoorInteraction.PRESS_HOLD_DOOR);

    adapter = new InteractionListAdapter(getActivity(), interactions, settings.doorInteraction);
    interaction_list.setAdapter(adapter);

    // With no stored interaction, swipe becomes the default and is written to Persist and, through
    // save, to Settings. Stored names are compared without regard to case, and any name that is
    // neither swipe nor tap, such as an unknown one, selects press and hold.
    if (Persist.getDoorInteraction() == null) {
      Persist.saveDoorInteraction(Constants.DoorInteraction.SWIPE_DOOR.getName());
      selectedInteraction = adapter.setSelectedInteraction(SWIPE);
      save(selectedInteraction);
    } else if (Persist.getDoorInteraction()
        .equalsIgnoreCase(Constants.DoorInteraction.SWIPE_DOOR.getName())) {
      adapter.setSelectedInteraction(SWIPE);
    } else if (Persist.getDoorInteraction()
        .equalsIgnoreCase(Constants.DoorInteraction.TAP_DOOR.getName())) {
      adapter.setSelectedInteraction(TAP);
    } else {
      adapter.setSelectedInteraction(PRESS_HOLD);
    }

    interaction_list.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(
              AdapterView<?> parent, View view, int position, long mylng) {
            // setSelectedInteraction returns the string that save then writes as the door
            // interaction.
            selectedInteraction = adapter.setSelectedInteraction(position);
            save(selectedInteraction);
          }
        });
  }

  private void save(String doorInteraction) {
    // Re-reads the cached Settings instead of using the field, changes only doorInteraction and
    // writes the object back.
    Settings settings = Settings.cached(getActivity());
    settings.doorInteraction = doorInteraction;
    Settings.save(getActivity(), settings);
  }

  @OnClick(R.id.close_button)
  void onCloseButtonClicked() {
    getFragmentManager().popBackStack();
  }
}
