/*
 * A bottom-sheet dialog that explains a step for one door. In the unknown-door-position context it
 * also tries to settle where the door is. newInstance packs the instruction, context, title, door
 * id and position into the arguments, and initUi reads them back once the activity exists.
 * Pressing continue or try again sends a toggle-to-CLOSED request and starts a 30-second timer;
 * when the timer finishes it runs a sync. If the door is still PARTIAL or the sync fails, the
 * sheet shows an error and a retry button; otherwise it asks MainActivity to reload and closes. A
 * local "device-state-changed" broadcast for the same door closes the sheet early.
 */
package io.belvetia.ui.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.belvetia.App;
import io.belvetia.R;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.service.Constants;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;
import io.belvetia.service.response.SyncResponse;
import io.belvetia.ui.MainActivity;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class BottomSheetFragment extends BottomSheetDialogFragment {

    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Holds the BottomSheetContext action string. It starts empty rather than null, so a click
     * before initUi compares safely.
     */
    private String context = "";
    private String doorId;
    /**
     * The timer from the most recent resyncDoor. It is cancelled by onDismiss, by a toggle the
     * server rejects and by a state broadcast for this door.
     */
    private CountDownTimer global;
    private int doorPosition;

    @BindView(R.id.help_video)
    VideoView videoView;
    @BindView(R.id.bottom_sheet_title)
    TextView title;
    @BindView(R.id.bottom_sheet_subtitle)
    TextView subtitle;
    @BindView(R.id.bottom_sheet_step1_icon)
    ImageView step1_icon;
    @BindView(R.id.bottom_sheet_step2_icon)
    ImageView step2_icon;
    @BindView(R.id.bottom_sheet_step3_icon)
    ImageView step3_icon;
    @BindView(R.id.bottom_sheet_step1_text)
    TextView step1_text;
    @BindView(R.id.bottom_sheet_step2_text)
    TextView step2_text;
    @BindView(R.id.bottom_sheet_step3_text)
    TextView step3_text;
    @BindView(R.id.continue_button)
    Button continueButton;
    @BindView(R.id.bottom_sheet_bar)
    View bar;
    @BindView(R.id.bottom_sheet_unknown_position)
    ImageView unknownPosition;
    @BindView(R.id.bottom_sheet_unknown_position_progress)
    ProgressBar gatheringDoorPosProgress;
    @BindView(R.id.bottom_sheet_unknown_position_state)
    TextView gatheringText;
    @BindView(R.id.bottom_sheet_unknown_position_try_again)
    Button tryAgainButton;
    @BindView(R.id.bottom_sheet_unknown_position_error)
    TextView errorMessage;

    /**
     * door must be non-null because its id is read here; a later sync reads the door by that id.
     */
    public static BottomSheetFragment newInstance(String instruction, Constants.BottomSheetContext context, String finalTitle, Door door, int position){
        // The values go into arguments rather than fields, so they travel with the fragment and
        // initUi reads them back.
        BottomSheetFragment fragment = new BottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("Instruction", instruction);
        // Stores the enum's action string, and the later context checks compare against these
        // strings.
        args.putString("Context", context.action);
        args.putString("Title", finalTitle);
        args.putString("DoorID", door.getId());
        args.putInt("DoorPos", position);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
        ButterKnife.bind(this, view);
        // The dialog starts out non-cancellable. Only the error paths turn cancelling back on with
        // setCancelable(true).
        requireDialog().setCancelable(false);
        return view;
    }

    /**
     * Cancelling the pending timer keeps its onFinish from running a sync and touching views after
     * dismissal, as unregistering keeps a later state change from dismissing it again.
     */
    public void onDismiss(DialogInterface dialog)
    {
        if (global != null) {
            global.cancel();
        }
        LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(mDeviceStateChangedReceiver);
        super.onDismiss(dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUi();
        // Registered after initUi, so doorId is set before any broadcast is compared against it.
        LocalBroadcastManager.getInstance(this.requireActivity()).registerReceiver(
                mDeviceStateChangedReceiver, new IntentFilter("device-state-changed"));
    }


    private void initUi(){
        // Relies on the arguments set by newInstance.
        String context = getArguments().getString("Context");
        this.context = context;
        String finalTitle = getArguments().getString("Title");
        String instruction = getArguments().getString("Instruction");
        doorId = getArguments().getString("DoorID");
        doorPosition = getArguments().getInt("DoorPos");

        title.setText(finalTitle);
        subtitle.setText(instruction);

        // Only the unknown-position context swaps the video for the unknown-position image and
        // relabels the button. Every other context keeps the video.
        if (context.equals(Constants.BottomSheetContext.UNKNOWN_DOOR_POSITION.action)){
            videoView.setVisibility(View.GONE);
            unknownPosition.setVisibility(View.VISIBLE);
            continueButton.setText(R.string.bottom_sheet_unknown_position_button);
            getDialog().setCanceledOnTouchOutside(true);
        }


    }

    @OnClick(R.id.continue_button)
    void onContinueButtonClick(){
        // Does nothing in other contexts. Here it hides the button, shows progress and locks the
        // dialog while it waits for the door's position.
        if (context.equals(Constants.BottomSheetContext.UNKNOWN_DOOR_POSITION.action)) {
            continueButton.setVisibility(View.GONE);
            gatheringDoorPosProgress.setVisibility(View.VISIBLE);
            gatheringText.setVisibility(View.VISIBLE);
            resyncDoor();
            setCancelable(false);
        }
    }

    @OnClick(R.id.bottom_sheet_unknown_position_try_again)
    void onTryAgainButtonClick(){
        errorMessage.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.GONE);
        gatheringDoorPosProgress.setVisibility(View.VISIBLE);
        gatheringText.setVisibility(View.VISIBLE);
        resyncDoor();
        setCancelable(false);
    }

    private void resyncDoor(){
        // The toggle request is built first but sent only after the timer starts, so the 30-second
        // count begins before the request goes out.
        final Call<BaseResponse> toggleCall = GarageioAPI.toggle(doorId, "CLOSED");


        // Built now but only run when the timer finishes. A Retrofit Call can run once, which is
        // why each resync builds a new one.
        final Call<SyncResponse> sync = GarageioAPI.sync();

        // After 30 seconds, sync and check whether the door position is still unknown
        global = new CountDownTimer(30000, 1000) {

            // Ticks every 1000 ms and only logs the time remaining.
            public void onTick(long millisUntilFinished) {
                Log.e("TICK", String.valueOf(millisUntilFinished));

            }

            public void onFinish() {

                sync.enqueue(new Callback<SyncResponse>() {
                    @Override
                    public void onResponse(Response<SyncResponse> response, Retrofit retrofit) {
                        // An error status comes with no body: it ends as a failed sync does.
                        if (response.body() == null) {
                            onFailure(new Exception(response.message()));
                            return;
                        }
                        // The state of this sheet's door, found by its id among the synced doors.
                        String state = null;
                        for (Device device : response.body().devices()) {
                            for (Door door : device.getDoors()) {
                                if (door.getId().equals(doorId)) state = door.getState();
                            }
                        }
                        // PARTIAL means the position is still unknown. The sheet then shows the
                        // retry state and lets the user close the dialog.
                        if (state.equalsIgnoreCase("PARTIAL")){
                            gatheringDoorPosProgress.setVisibility(View.GONE);
                            gatheringText.setVisibility(View.GONE);
                            tryAgainButton.setVisibility(View.VISIBLE);
                            errorMessage.setVisibility(View.VISIBLE);
                            setCancelable(true);
                        } else {
                            ((MainActivity) requireActivity()).reloadMain();
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Both failed and empty-body syncs end here, in the same retry state as a
                        // PARTIAL result.
                        Log.e("ERROR", t.getMessage());
                        gatheringDoorPosProgress.setVisibility(View.GONE);
                        gatheringText.setVisibility(View.GONE);
                        tryAgainButton.setVisibility(View.VISIBLE);
                        errorMessage.setVisibility(View.VISIBLE);
                        setCancelable(true);
                    }
                });

            }
        }.start();

        // Only a body with success false counts as a rejection: it cancels the timer, so no sync
        // runs, and shows the server's message. An error status with no body, or a network
        // failure, leaves the timer running, so the sync still happens after 30 seconds.
        toggleCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                if (response.body() != null && !response.body().success){
                    global.cancel();
                    setCancelable(true);
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(response.body().message);
                    gatheringDoorPosProgress.setVisibility(View.GONE);
                    gatheringText.setVisibility(View.GONE);

                }

            }

            @Override
            public void onFailure(Throwable t) {
                // Only logs. The pending timer decides the outcome.
                Log.e("ERROR", t.getMessage());
            }
        });

    }


    /**
     * Ignores intents missing either extra, and ignores other doors. For this sheet's door, every
     * state cancels the timer and dismisses the sheet. Example: doorState "OPEN" takes the first
     * branch and "PARTIAL" takes the second, with the same result.
     */
    private BroadcastReceiver mDeviceStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("doorId") == null) {
                return;
            }

            if (intent.getStringExtra("doorState") == null) {
                return;
            }

            String doorId = intent.getStringExtra("doorId");
            String doorState = intent.getStringExtra("doorState");
            if (doorId.equals(BottomSheetFragment.this.doorId) && !doorState.equals("PARTIAL")) {
                setCancelable(false);
                if (global != null) {
                    global.cancel();
                }
                Log.e("TEST", "Toggle");
                BottomSheetFragment.this.dismiss();

            } else if (doorId.equals(BottomSheetFragment.this.doorId)){
                setCancelable(false);
                if (global != null) {
                    global.cancel();
                }
                BottomSheetFragment.this.dismiss();
            }

        }
    };

}
