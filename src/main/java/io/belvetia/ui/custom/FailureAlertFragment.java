/*
 * Shows a bottom sheet that describes one door failure alert. onCreateView picks an image, title
 * and subtitle from the notification text in the arguments. onActivityCreated then reads the door
 * details from the same bundle and wires the more-info row. Tapping that row identifies the user
 * to Beacon by the stored email and opens BeaconActivity.
 */
package io.belvetia.ui.custom;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.melvinia.beacon.Beacon;
import com.melvinia.beacon.ui.BeaconActivity;

import io.belvetia.R;
import io.belvetia.persistence.Persist;

public class FailureAlertFragment extends BottomSheetDialogFragment {

    /**
     * These are filled from the arguments in initUi; until then context is an empty string and
     * doorId is null.
     */
    private String doorId,context = "";
    private CountDownTimer global;
    private ImageView ivFailureAlertImage;
    private LinearLayout llMoreInfo;
    private TextView failureAlertTitle,failureAlertSubtitle;
    private int doorPosition;


    public FailureAlertFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of this fragment.
     * @return A new instance of fragment FailureAlertFragment.
     */
    public static FailureAlertFragment newInstance() {
        FailureAlertFragment fragment = new FailureAlertFragment();
        Bundle args = new Bundle();
        // The bundle starts empty, so the "failureAlertNotification", "Context", "DoorID" and
        // "DoorPos" entries read later have to be put into it before the fragment is shown.
        // Without the notification string, onCreateView throws on the comparison; a missing
        // DoorPos reads as 0.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STYLE_NO_FRAME drops the default dialog frame, so AppBottomSheetDialogTheme alone styles
        // the sheet.
        setStyle(STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_failure_alert, container, false);

        ButterKnife.bind(this, view);

        failureAlertTitle = view.findViewById(R.id.failure_alert_title);
        failureAlertSubtitle = view.findViewById(R.id.tv_failure_alert_subtitle);
        ivFailureAlertImage = view.findViewById(R.id.iv_image_alert_info);
        llMoreInfo = view.findViewById(R.id.linear_info);

        String notificationReceived = getArguments().getString("failureAlertNotification");

        Log.e("NotificationReceived", "ALERT:"  + notificationReceived);

        // Matching is exact apart from case, so "obstruction detected" takes the second branch and
        // only "PE OBSTRUCTION DETECTED" takes the first. Any other text leaves the image and
        // texts as the layout defines them.
        if (notificationReceived.equalsIgnoreCase("PE OBSTRUCTION DETECTED")){
            ivFailureAlertImage.setImageResource(R.drawable.pe_obstruction);
            failureAlertTitle.setText(R.string.pe_obstruction_title);
            failureAlertSubtitle.setText(R.string.pe_obstruction_information);
        }else if (notificationReceived.equalsIgnoreCase("OBSTRUCTION DETECTED")) {
            ivFailureAlertImage.setImageResource(R.drawable.obstruction);
            failureAlertTitle.setText(R.string.detected_obstruction_title);
            failureAlertSubtitle.setText(R.string.detected_obstruction_information);
        }else if (notificationReceived.equalsIgnoreCase("ABNORMAL SPEED DETECTED")) {
            ivFailureAlertImage.setImageResource(R.drawable.abnormal_speed);
            failureAlertTitle.setText(R.string.abnormal_speed_title);
            failureAlertSubtitle.setText(R.string.abnormal_speed_information);
        }else if (notificationReceived.equalsIgnoreCase("LOSS PROGRAMMING DETECTED")) {
            ivFailureAlertImage.setImageResource(R.drawable.loss_programming);
            failureAlertTitle.setText(R.string.loss_of_programming_title);
            failureAlertSubtitle.setText(R.string.loss_of_programming_information);
        }

        // requireDialog works here because DialogFragment creates the dialog before it inflates
        // the view. This runs before onActivityCreated, whose setCanceledOnTouchOutside(true)
        // comes later and so sets the final cancelable state.
        requireDialog().setCancelable(false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets whether this dialog is canceled when touched outside the window's
        // bounds. If setting to true, the dialog is set to be cancelable if not
        // already set.
        getDialog().setCanceledOnTouchOutside(true);

        initUi();
    }

    private void initUi() {
        context = getArguments().getString("Context");
        doorId = getArguments().getString("DoorID");
        // getInt yields 0 when DoorPos is absent, while the two getString calls yield null.
        doorPosition = getArguments().getInt("DoorPos");

        // This needs llMoreInfo, which onCreateView looked up, so initUi must run after the view
        // exists, as it does from onActivityCreated.
        onMoreInfoClick();
    }

    private void onMoreInfoClick(){
        llMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Beacon.identify(Persist.getEmail());
                BeaconActivity.open(getContext());
            }
        });
    }
}
