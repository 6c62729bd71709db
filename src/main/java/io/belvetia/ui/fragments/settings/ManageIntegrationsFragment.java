/*
 * Shows the integrations screen with three clickable entries, which are routed to the handlers
 * here by the ButterKnife binding. Close pops the back stack immediately. IFTTT opens a fixed web
 * page in a Custom Tab tinted with the accent color. Alexa swaps AlexaFragment into the container
 * and records the transaction on the back stack, so going back returns to this screen.
 */
package io.belvetia.ui.fragments.settings;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;

public class ManageIntegrationsFragment extends Fragment {

  public ManageIntegrationsFragment() {
    // Required empty public constructor
  }

  public static ManageIntegrationsFragment newInstance() {
    ManageIntegrationsFragment fragment = new ManageIntegrationsFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_integrations, container, false);
    // Binding must happen before initUi so any bound views are set by the time it runs.
    ButterKnife.bind(this, view);

    initUi();

    return view;
  }

  private void initUi() {

  }

  @OnClick(R.id.close_button)
  void onBackButtonClicked() {
    // popBackStackImmediate pops synchronously and returns false, doing nothing, when the back
    // stack is empty.
    getFragmentManager().popBackStackImmediate();
  }

  @OnClick(R.id.ifttt)
  void onIftttClicked() {
    openIfttt();
  }

  @OnClick(R.id.alexa)
  void onAlexaClicked() {
    openAlexa();
  }

  private void openIfttt() {
    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
    // The color is resolved against the activity's theme, so this needs the fragment to be
    // attached.
    builder.setToolbarColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, getActivity().getTheme()));
    CustomTabsIntent customTabsIntent = builder.build();
    customTabsIntent.launchUrl(getActivity(), Uri.parse("https://ifttt.com/beam/embed"));
  }

  private void openAlexa() {
    // addToBackStack(null) makes the replacement reversible, so back or close on the Alexa screen
    // pops back here.
    getFragmentManager().beginTransaction()
        .replace(R.id.container, AlexaFragment.newInstance())
        .addToBackStack(null)
        .commit();
  }
}
