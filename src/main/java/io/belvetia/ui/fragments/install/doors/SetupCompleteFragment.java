/*
 * Shows the last screen of controller setup inside ConfigureActivity. It picks which controller
 * image to show and offers two ways out: finish and open the walkthrough, or go back and add
 * another controller. The setup state comes from the host activity in onAttach, which the
 * lifecycle runs before onCreateView reads it. Once the view exists, the persisted setup state has
 * its adding-another flag cleared and is saved back. Both buttons disable themselves on click, so
 * a single press cannot start its action twice.
 */
package io.belvetia.ui.fragments.install.doors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.belvetia.R;
import io.belvetia.persistence.Persist;
import io.belvetia.ui.ConfigureActivity;
import io.belvetia.ui.WalkthroughActivity;
import io.belvetia.util.SetupState;

public class SetupCompleteFragment extends Fragment {

    @BindView(R.id.setup_complete_finish)
    Button setupFinishBtn;
    @BindView(R.id.setup_complete_add)
    Button setupAddBtn;
    @BindView(R.id.setup_complete_image)
    ImageView v2Controller;
    @BindView(R.id.setup_complete_image_v3)
    ImageView v3Controller;

    /**
     * Taken from the host activity in onAttach and read in onCreateView, so this fragment must
     * only be attached to a ConfigureActivity; any other host fails the cast.
     */
    private SetupState state;

    public static SetupCompleteFragment newInstance() {
        return new SetupCompleteFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_complete, container, false);
        ButterKnife.bind(this, view);
        // For a V3 device the v3 image replaces the v2 one, and INVISIBLE keeps the v2 image's
        // layout space. Other devices keep the visibility set in the layout.
        if (state.isDeviceV3()) {
            v3Controller.setVisibility(View.VISIBLE);
            v2Controller.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Works on the persisted state rather than the state field and writes it back, so the
        // cleared flag is what ends up stored.
        SetupState adding = Persist.getSetupState();
        adding.setAddingAnother(false);
        Persist.saveSetupState(adding);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        ConfigureActivity activity = (ConfigureActivity) (getActivity());
        state = activity.getState();
        super.onAttach(context);
    }

    @OnClick(R.id.setup_complete_finish)
    void onFinishClick() {
        setupFinishBtn.setEnabled(false);
        showWalkthrough();
    }

    @OnClick(R.id.setup_complete_add)
    void onAddControllerClick() {
        setupAddBtn.setEnabled(false);
        ConfigureActivity configureActivity = (ConfigureActivity) (requireActivity());
        configureActivity.addAnotherController();
    }


    private void showWalkthrough() {
        Persist.walkthroughShown(true);
        // finish() only schedules the activity's end, so getActivity() still returns it for
        // building and starting the walkthrough intent on the next lines.
        getActivity().finish();
        Intent intent = new Intent(getActivity(), WalkthroughActivity.class);
        getActivity().startActivity(intent);
    }

}
