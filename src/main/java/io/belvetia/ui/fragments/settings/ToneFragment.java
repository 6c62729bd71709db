/*
 * Lists the alert tones and saves the tapped one as the door-open notification tone. initUi reads
 * cached Settings and maps the stored filename to a display name through AlertUtil, so the adapter
 * can mark the current tone. A tap makes the adapter mark that row and return its name. save maps
 * the name back to a filename, stores it, plays it as a preview and persists Settings.
 */
package io.belvetia.ui.fragments.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.belvetia.R;
import io.belvetia.adapters.ToneListAdapter;
import io.belvetia.models.Settings;
import io.belvetia.util.AlertUtil;
import io.belvetia.util.SoundUtil;

public class ToneFragment extends Fragment {
    @BindView(R.id.tone_list)
    ListView toneList;

    /**
     * Read once in initUi to find the current tone; save reads the cache again instead of updating
     * this copy.
     */
    Settings settings;
    ToneListAdapter adapter;
    String selectedTone;

  public ToneFragment() {
    // Required empty public constructor
  }

  public static ToneFragment newInstance() {
    ToneFragment fragment = new ToneFragment();
      return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_tones, container, false);
    ButterKnife.bind(this, view);

    initUi();
    return view;
  }

  private void initUi() {
    settings = Settings.cached(getActivity());

    // The adapter gets a display name, not a filename, so the stored value passes through
    // nameFromFilename first.
    adapter = new ToneListAdapter(getActivity(), AlertUtil.nameFromFilename(settings.door_open_alert_notification_tone, getContext()));
    toneList.setAdapter(adapter);
    toneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter marks the row as selected and returns that row's tone name, which save then
        // maps back to a filename.
        selectedTone = adapter.setSelectedTone(position);
        save(selectedTone);
      }
    });
  }

  private void save(String selectedTone) {
        Settings user = Settings.cached(getActivity());
        user.door_open_alert_notification_tone = AlertUtil.filenameFromName(selectedTone, getContext());

        Log.e("ToneFragment", "Selected: " + AlertUtil.filenameFromName(selectedTone, getContext()));

        // The preview sound plays before Settings.save, using the same filename just stored.
        SoundUtil.playSoundWithFilename(AlertUtil.filenameFromName(selectedTone, getContext()));

        Settings.save(getActivity(), user);
  }
}
