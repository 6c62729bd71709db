/*
 * Shows one garage door and turns an open or close request into a server call followed by an
 * animation. The host passes the door and device in with setDoor and setDevice, and onResume hands
 * both to the bound DoorWidget. toggle checks the widget's state and sends one request at a time.
 * On success it animates opening at once, or runs a visible five-second countdown before animating
 * closing. The DoorListener given to toggle hears of opening, closing and failure, and
 * requestProcessing, shared by the callback and the countdown, blocks new requests until one of
 * these ends.
 */
package io.belvetia.ui.fragments.doors;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import io.belvetia.R;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.service.GarageioAPI;
import io.belvetia.service.response.BaseResponse;
import io.belvetia.util.DeviceUtil;
import io.belvetia.util.EventLogger;
import io.belvetia.util.SoundUtil;

import java.util.Locale;

import javax.annotation.Nullable;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DoorFragment extends Fragment implements DoorWidget.OnDoorUpdatedListener {

    @butterknife.BindView(R.id.door_garage_door_widget)
    DoorWidget mDoorView;

    @butterknife.BindView(R.id.countdown)
    TextView countdownTV;

    private Door mDoorObj;
    private Device mDeviceObj;
    private Vibrator mVibrator;
    /**
     * Seconds left in the close countdown. closingRunnable counts it from 5 down to 0 and puts it
     * back to 5 when the door starts closing.
     */
    private int countdownValue = 5;

    private DoorListener mDoorListener;

    private Handler openingDelayHandler;
    private Handler closingDelayHandler;

    /**
     * Set when a request is sent. Cleared on its failure, when the opening animation starts, or
     * when the close countdown ends. toggle ignores calls while it is set.
     */
    private boolean requestProcessing = false;

    public DoorFragment() {
    }

    public static DoorFragment newInstance() {
        DoorFragment fragment = new DoorFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler made here belongs to the main thread, so the posted countdown runs where views
        // may be changed.
        openingDelayHandler = new Handler();
        closingDelayHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_door, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because initUi needs both the bound views and the activity.
        initUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the current door and device, which may be null, into the widget each time the
        // page resumes.
        mDoorView.setDoorObject(mDoorObj);
        mDoorView.setDeviceObject(mDeviceObj);
    }

    private void initUi() {
        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        mDoorView.setOnDoorUpdatedListener(this);
        // Without a device, the widget keeps its default version.
        if (mDeviceObj == null) {
            return;
        }
        if (DeviceUtil.isDeviceV3(mDeviceObj.getCode())) {
            mDoorView.setDeviceVersion("V3");
        }
    }

    public void setDoor(Door door) {
        mDoorObj = door;
    }

    public Door getDoor() {
        return mDoorObj;
    }

    public void setDevice(Device device) {
        mDeviceObj = device;
    }


    /**
     * Null while the views are not bound.
     */
    @Nullable
    public DoorWidget getWidget() {
        if (mDoorView == null) {
            return null;
        }
        return mDoorView;
    }

    /**
     * A page with no bound views counts as not moving.
     */
    public boolean isDoorMoving() {
        if (getWidget() == null) {
            return false;
        }
        return getWidget().isMoving();
    }

    @Override
    public void onLabelUpdated(DoorWidget.BoundingBox box) {

    }

    /**
     * Any requestDoorState other than OPEN ends in the close path. The listener and the error
     * reset are applied before any check, so callbacks from a pending request go to the newest
     * listener.
     */
    public void toggle(Context context, String requestDoorState, DoorListener listener) {
        Log.d("DoorFragment", "Init toggle");
        mDoorListener = listener;
        mDoorView.resetErrors();

        String state = requestDoorState;
        // A tap during an animation is dropped without telling the listener.
        if (mDoorView.isMoving()) {
            return;
        }
        // Only V3 devices refuse to act on an unknown position. The listener hears a failure and
        // the widget shows the unknown-position text. mDeviceObj is read only when the widget
        // reports unknown, and it must be set by then.
        if (mDoorView.isUnknown() && DeviceUtil.isDeviceV3(mDeviceObj.getCode())) {
            mDoorListener.onDoorToggleFailed();
            onUnknownPositionDetected();
            return;
        }
        // A stopped door is always sent CLOSED, whatever was asked. Otherwise, a request for the
        // state the widget already shows is dropped. An open door asked to OPEN returns here, and
        // so does a shut door asked for CLOSED.
        if (mDoorObj.getState().equalsIgnoreCase("STOP")) {
            Log.d("DoorFragment", "STOP");
            state = "CLOSED";
        } else {
            boolean isDoorOpen = mDoorView.isOpen();
            if ((isDoorOpen && state.equalsIgnoreCase("OPEN")) || (!isDoorOpen && state.equalsIgnoreCase("CLOSED"))) {
                return;
            }
        }

        if (requestProcessing) {
            Log.e("DoorFragment",  "Processing toggle request");
            return;
        }
        requestProcessing = true;
        mDoorView.showLoader();

        Log.d("DoorFragment", "requestDoorStateCopy: " + state);
        // The state is copied to a final variable so the callback can read it after toggle
        // returns.
        final String requestDoorStateCopy = state;
        GarageioAPI.toggle(mDoorObj.getId(), state)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Response<BaseResponse> response, Retrofit retrofit) {
                        Log.d("DoorFragment", "Toggle request: " + response.code());
                        mDoorView.hideLoader();
                        // isSuccess covers HTTP 2xx replies, and succeeded() is the server's own
                        // verdict inside such a reply. Both must hold for the door to move.
                        if (response != null && response.isSuccess()) {
                            if (response.body().succeeded()) {
                                if (requestDoorStateCopy.equalsIgnoreCase("OPEN")) {
                                    animateDoorOpening();
                                    EventLogger.getInstance(getActivity()).trackOpenDoor(true);
                                } else {
                                    // Closing does not start at once. The runnable first counts
                                    // down on screen, and requestProcessing stays set until it
                                    // finishes.
                                    closingDelayHandler.post(closingRunnable);
                                    EventLogger.getInstance(getActivity()).trackCloseDoor(true);
                                }
                            } else {
                                requestProcessing = false;
                                mDoorListener.onDoorToggleFailed();
                                // The server's message is shown as sent, unless it is one of the
                                // known texts and the locale is Spanish.
                                String message = setMessageInSpanish(response.body().message);
                                mDoorView.setError(message);
                                trackToggleFailure(requestDoorStateCopy);
                            }
                        } else {
                            requestProcessing = false;
                            Log.e("DoorFragment", "Error: " + response.code() + " " + response.message());
                            mDoorListener.onDoorToggleFailed();
                            // A page swiped or left while waiting has no context for the text.
                            if (getContext() != null) mDoorView.setError(getString(R.string.main_not_response));
                            trackToggleFailure(requestDoorStateCopy);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A call that gets no answer ends as one answered with an error status.
                        requestProcessing = false;
                        mDoorView.hideLoader();
                        mDoorListener.onDoorToggleFailed();
                        if (getContext() != null) mDoorView.setError(getString(R.string.main_not_response));
                        t.printStackTrace();
                        trackToggleFailure(requestDoorStateCopy);
                    }
                });
    }

    /**
     * Records a failed open when OPEN was requested, and a failed close for any other state.
     */
    private void trackToggleFailure(String requestDoorStateCopy) {
        if (requestDoorStateCopy.equalsIgnoreCase("OPEN")) {
            EventLogger.getInstance(getActivity()).trackOpenDoor(false);
        } else {
            EventLogger.getInstance(getActivity()).trackCloseDoor(false);
        }

    }

    /**
     * requestProcessing is cleared right after the animation starts, so a new toggle passes that
     * flag. toggle's isMoving check still drops it until the widget stops.
     */
    private void animateDoorOpening() {
        SoundUtil.playOpenNotification();
        mDoorListener.onDoorOpening();
        mDoorView.animateOpenDoor();
        requestProcessing = false;
    }



    /**
     * Each run shows the current value and reposts itself one second later, until the value
     * reaches 0. Starting from 5, it shows 5, 4, 3, 2 and 1 at 0 to 4 seconds. At 5 seconds it
     * hides the text, resets to 5, plays the sound, notifies the listener and animates closing.
     */
    private Runnable closingRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownValue >= 1) {
                countdownTV.setVisibility(View.VISIBLE);
                countdownTV.setText(Integer.toString(countdownValue--));
                openingDelayHandler.postDelayed(closingRunnable, 1000);
            } else {
                countdownTV.setVisibility(View.GONE);
                countdownValue = 5;

                SoundUtil.playCloseNotification();
                mDoorListener.onDoorClosing();
                mDoorView.animateCloseDoor();
                requestProcessing = false;
            }
        }
    };

    /**
     * Lets the host pass a touch to the widget, which decides whether it hit its sync button.
     */
    public boolean onSyncMeNowClicked(MotionEvent event) {
        return mDoorView.syncMeNowClicked(event);
    }


    /**
     * getResources needs the fragment to be attached.
     */
    public void onUnknownPositionDetected() {
        mDoorView.setError(getResources().getString(R.string.main_unknown_error));
    }

    /**
     * Only for the "es" locale, on a page still attached, and only on an exact match with one of
     * three English messages. Any other message, including null, is returned unchanged.
     */
    private String setMessageInSpanish(String originalMessage) {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("es") && getContext() != null) {
            if ("Sorry, your controller didn't respond. Wait a few seconds and try again.".equals(originalMessage)) {
                return getString(R.string.m_door_view_set_error_not_respond);
            } else if ("Your controller requires pairing a door sensor before the request can be processed. (428)".equals(originalMessage)) {
                return getString(R.string.m_door_view_set_error_code_428);
            } else if ("Your controller has been disabled due to too many failed closes. To re-enable, please close the door using the wall control.".equals(originalMessage)) {
                return getString(R.string.m_door_view_set_error_remote_block);
            }
        }
        return originalMessage;
    }

    /**
     * Implemented by the host to follow the outcome of toggle. Exactly one of these methods is
     * called per request that gets past toggle's checks.
     */
    public interface DoorListener {
        void onDoorToggleFailed();
        void onDoorClosing();
        void onDoorOpening();
    }
}
