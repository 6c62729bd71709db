/*
 * Lets the user pick a time zone from a searchable list and saves the choice at once into the
 * cached Settings. Every edit in the search field re-filters the adapter, and Enter hides the
 * keyboard. Tapping a row hides the keyboard, has the adapter mark that row and return its
 * Timezone, and save writes timezone_name into Settings and persists it. ButterKnife fills the two
 * views in onCreateView before initUi uses them.
 */
package io.belvetia.ui.fragments.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.belvetia.KeyboardHelper;
import io.belvetia.R;
import io.belvetia.adapters.TimezoneListAdapter;
import io.belvetia.models.Settings;
import io.belvetia.models.Timezone;

public class TimezoneFragment extends Fragment {
    @BindView(R.id.timezone_list)
    ListView timezoneList;

    @BindView(R.id.search)
    EditText searchField;

  TimezoneListAdapter adapter;
  /**
   * Null until the first row tap; afterwards it holds the last Timezone returned by the adapter.
   */
  Timezone selectedTimezone;

  public TimezoneFragment() {
    // Required empty public constructor
  }

  public static TimezoneFragment newInstance() {
    TimezoneFragment fragment = new TimezoneFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_timezones, container, false);
    ButterKnife.bind(this, view);

    initUi();
    return view;
  }

  private void initUi() {
    adapter = new TimezoneListAdapter(getActivity());
    timezoneList.setAdapter(adapter);
    timezoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyboardHelper.dismissKeyboard(searchField.getWindowToken());
        // position is the ListView row index, so it refers to the adapter's currently shown rows,
        // which may be filtered.
        selectedTimezone = adapter.setSelectedTimezone(position);
        save(selectedTimezone);
      }
    });

    searchField.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Checking ACTION_DOWN makes the keyboard close once per Enter press rather than on both
        // the down and up events.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
            (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
          KeyboardHelper.dismissKeyboard(searchField.getWindowToken());
        }
        // Returning false leaves the key event unconsumed, so the EditText still gets its normal
        // Enter handling.
        return false;
      }
    });
    searchField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable filterString) {
        // Each change passes the whole current text, not just the edit, so the filter always
        // reflects the full query.
        adapter.getFilter().filter(filterString);
      }
    });
  }

  private void save(Timezone selectedTimezone) {
    // Only time_zone is changed on the cached object; every other setting is saved back as it was.
    Settings user = Settings.cached(getActivity());
    user.time_zone = selectedTimezone.timezone_name;

    Log.e("TimezoneFragment", "Selected: " + selectedTimezone.timezone_name);

    Settings.save(getActivity(), user);
  }
}
