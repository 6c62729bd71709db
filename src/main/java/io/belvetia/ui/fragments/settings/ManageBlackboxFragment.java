/*
 * Lists the devices the user owns, as returned by a sync call, lets a tap open a detail screen for
 * one device, and hands adding a new controller to MainActivity. onCreateView binds the views and
 * installs the list's click listener. onViewCreated then starts the sync, whose callback hides the
 * progress bar and fills the list with an adapter built from the owned devices.
 */
package io.belvetia.ui.fragments.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.adapters.BlackboxListAdapter;
import io.belvetia.models.Device;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.SyncResponse;
import io.belvetia.ui.MainActivity;
import io.belvetia.util.DeviceUtil;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ManageBlackboxFragment extends Fragment {

  @BindView(R.id.close_button)
  Button closeButton;
  @BindView(R.id.blackboxes_list)
  ListView blackboxesList;
  @BindView(R.id.add_controller_button)
  Button addControllerButton;
  @BindView(R.id.progress_bar)
  ProgressBar progressBar;

  /**
   * Null until the first 200 sync response; until then the list has no adapter and so no rows to
   * tap.
   */
  private BlackboxListAdapter blackboxAdapter;

  public static ManageBlackboxFragment newInstance() {
    ManageBlackboxFragment fragment = new ManageBlackboxFragment();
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
        inflater.inflate(
            R.layout.fragment_manage_blackbox, container, /* attachToRoot= */ false);
    ButterKnife.bind(this, view);
    initUi();
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    sync();
  }

  @OnClick(R.id.close_button)
  void onCloseButtonClicked(Button button) {
    // popBackStackImmediate pops synchronously, so this screen is gone before the method returns.
    getFragmentManager().popBackStackImmediate();
  }

  @OnClick(R.id.add_controller_button)
  void onAddControllerButtonClicked(Button button) {
    // Disabled before the hand-off, so further taps do nothing until something enables the button
    // again.
    addControllerButton.setEnabled(false);
    ((MainActivity) requireActivity()).addAnotherController();
  }

  private void initUi() {
    blackboxesList.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> a, View v, int i, long l) {
            // Rows map to the adapter's devices by position, and the chosen device travels in the
            // bundle under the key "device" for the detail screen.
            Device device = blackboxAdapter.getItem(i);
            Bundle bundle = new Bundle();
            bundle.putParcelable("device", device);
            BlackboxDetailFragment blackboxDetailFragment =
                BlackboxDetailFragment.newInstance();
            blackboxDetailFragment.setArguments(bundle);

            // Replacing the container and adding the transaction to the back stack lets back
            // return to this list.
            getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, blackboxDetailFragment)
                .addToBackStack(null)
                .commit();
          }
        });
  }

  private void sync() {
    GarageioAPI.sync()
        .enqueue(
            new Callback<SyncResponse>() {
              @Override
              public void onResponse(final Response<SyncResponse> response, final Retrofit retrofit) {
                // Any response, successful or not, hides the progress bar.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccess()) {
                  // isSuccess accepts every 2xx code, but only 200 builds the list; a 204, for
                  // example, logs "Could not retrieve controllers" and leaves the list as it was.
                  if (response.code() == 200) {
                    // filterOwned narrows the synced devices before they reach the adapter, so the
                    // list shows only what it returns.
                    blackboxAdapter =
                        new BlackboxListAdapter(
                            getActivity(), DeviceUtil.filterOwned(response.body().devices()));
                    blackboxesList.setAdapter(blackboxAdapter);
                  } else {
                    Log.e("ManageBlackbox", "Could not retrieve controllers");
                    Log.e(
                        "ManageBlackbox",
                        "Error: " + response.code() + " " + response.message());
                  }
                } else {
                  Log.e(
                      "ManageBlackbox", "Error: " + response.code() + " " + response.message());
                }
              }

              @Override
              public void onFailure(Throwable t) {
                t.printStackTrace();
              }
            });
  }
}
