/*
 * Shows the users who share a door and lets the user start an invite. newInstance stores the
 * settings listener, device and door in fields, and onCreateView inflates and binds the layout.
 * onViewCreated then adds a footer button, asks GarageioAPI for the door's users and fills the
 * list from the reply. Back and close clicks and the footer button all report through the same
 * SettingsStateListener, so it must be set before any of them fire.
 */
package io.belvetia.ui.fragments.doors.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.adapters.UsersListAdapter;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.DoorUsersResponse;
import io.belvetia.ui.fragments.doors.DoorSettingsFragment;
import io.belvetia.util.SettingsStateListener;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DoorSettingsUsersFragment extends Fragment {
  private static final String TAG = "DoorSettingsUsers";

  @BindView(R.id.progress_bar)
  ProgressBar busyIndicator;

  @BindView(R.id.setting_back_button)
  Button backButton;

  @BindView(R.id.setting_close_button)
  Button closeButton;

  @BindView(R.id.users_list)
  ListView userList;

  private SettingsStateListener listener;

  private Device device;

  private Door door;

  private UsersListAdapter adapter;

  /**
   * Collaborators are set directly on the new fragment's fields; device or door may be null, which
   * only means no user request is sent.
   */
  public static DoorSettingsUsersFragment newInstance(SettingsStateListener listener, Device device,
                                                      Door door) {
    DoorSettingsUsersFragment fragment = new DoorSettingsUsersFragment();
    fragment.listener = listener;
    fragment.door = door;
    fragment.device = device;
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_door_settings_users, container, false);
    ButterKnife.bind(this, root);
    // The spinner starts hidden; onViewCreated shows it while the request runs.
    busyIndicator.setVisibility(View.GONE);
    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The footer is added before any adapter is set, since the adapter only arrives later in the
    // response callback.
    busyIndicator.setVisibility(View.VISIBLE);
    addButtonToListView();
    // Without both a device and a door, no request is sent.
    if (device != null && door != null) {
      GarageioAPI.getUsersForDoor(device.getId(), door.getId()).enqueue(new Callback<DoorUsersResponse>() {
        @Override
        public void onResponse(Response<DoorUsersResponse> response, Retrofit retrofit) {
          // The spinner is hidden on every reply, whether it succeeded or not.
          busyIndicator.setVisibility(View.GONE);
          if (response.isSuccess()) {
            Log.d(TAG, "Users: " + response.body().users().size());
            // A new adapter is built for each successful reply from the device, the door and the
            // returned users, and replaces whatever the list showed before.
            adapter = new UsersListAdapter(getActivity(), device, door, response.body().users());
            userList.setAdapter(adapter);
          } else {
            // A non-success reply is only logged as its status code and message; the list is left
            // as it was.
            Log.e(TAG, response.code() + " " + response.message());
          }
        }

        @Override
        public void onFailure(Throwable t) {
          // onFailure covers requests that produced no reply, such as network errors; it hides the
          // spinner and prints the stack trace.
          busyIndicator.setVisibility(View.GONE);
          t.printStackTrace();
        }
      });
    }
  }

  @OnClick(R.id.setting_back_button)
  void onBackClicked() {
    listener.onBackRequested();
  }

  @OnClick(R.id.setting_close_button)
  void onCloseButtonClicked() {
    // Close first navigates back through the listener. It then sends a local broadcast,
    // settings-button-clicked with open set to false, to receivers inside this app process.
    listener.onBackRequested();
    Intent intent = new Intent("settings-button-clicked");
    intent.putExtra("open", false);
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
  }

  private void addButtonToListView() {
    // The font is loaded from assets each time this method runs.
    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gibson_SemiBold.otf");

    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
        AbsListView.LayoutParams.MATCH_PARENT,
        AbsListView.LayoutParams.WRAP_CONTENT
    );
    LinearLayout layout = new LinearLayout(getActivity());
    // setPadding takes pixels, so the footer gets 40 px on every side.
    layout.setPadding(40, 40, 40, 40);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(params);
    Button button = new Button(getActivity());
    button.setText(R.string.door_settings_new_user_btn);
    button.setTypeface(font);
    button.setBackgroundResource(R.drawable.blue_button);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping the footer asks the listener for the USER_INVITE page, passing along the same
        // device and door.
        listener.onPageRequested(DoorSettingsFragment.SettingsState.USER_INVITE, 2, device, door, null);
      }
    });
    layout.addView(button);
    userList.addFooterView(layout);
  }
}
