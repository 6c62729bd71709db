/*
 * Draws a garage door sliding inside a frame, with its labels, instructions, error lines, battery
 * details and a spinning loader, and maps touch points to regions of that drawing. onSizeChanged
 * centres the frame, works out the open, closed and midway limits, and places the door from the
 * door's state. Each onDraw does several things: it reloads the interaction mode, moves the door
 * one step toward its target, draws every layer, and posts the next redraw. setDoorObject must be
 * called before the first layout and draw, because both read the door without a null check. The
 * touch tests rely on offsets set by those two passes.
 */
package io.belvetia.ui.fragments.doors;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import io.belvetia.KeyboardHelper;
import io.belvetia.R;
import io.belvetia.models.Device;
import io.belvetia.models.Door;
import io.belvetia.persistence.Persist;
import io.belvetia.push.GarageioNotificationExtenderService;
import io.belvetia.service.Constants;
import io.belvetia.ui.custom.FailureAlertFragment;
import io.belvetia.util.Colors;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This view is responsible for drawing the garage door UI as well as
 * an indeterminate loader.
 * Use showLoader() to show the loader and hideLoader() to hide it.
 */

public class DoorWidget extends View {

    /**
     * Used as the postDelayed delay in milliseconds between redraws, not as a count of frames per
     * second.
     */
    final private int FRAME_RATE = 60;
    /**
     * Created on the thread that builds the view. It runs invalidateRunnable after each draw.
     */
    private Handler handler;
    private Paint bgPaint;
    private Paint infoBgPaint;
    private int bgColor;
    /**
     * While true, onDraw hides the instruction and battery row and draws the loader, but only when
     * the door is not moving.
     */
    private boolean shouldShowBusy = false;
    private Paint indicatorInactivePaint;
    private Paint indicatorPaint;
    private RectF indicatorArc;
    private Paint bitmapPaint;
    /**
     * windowWidth and windowHeight hold the last size passed to onSizeChanged.
     */
    private int windowWidth = 0;
    private int windowHeight = 0;

    /**
     * The offsets below are pixel positions set in onSizeChanged. onDraw recomputes
     * leftInstructionOffset and leftErrorOffset on every frame.
     */
    private int leftLabelOffset = 0;
    private int topLabelOffset = 0;
    private int leftInstructionOffset = 0;
    private int leftErrorOffset = 0;
    private int leftFrameOffset = 0;
    private int topFrameOffset = 0;
    private int leftDoorOffset = 0;
    private int topDoorOffset = 0;
    private int settingsCaretWidthHeight = 0;
    private int garageDoorWidth = 0;
    private int garageDoorHeight = 0;
    /**
     * The y position of the top of the door bitmap. It moves between garageDoorOpenTopLimit (a
     * smaller y, higher on screen) and garageDoorClosedTopLimit.
     */
    private int garageDoorActualTopPos = 0;
    private int garageDoorOpenTopLimit = 0;
    private int garageDoorClosedTopLimit = 0;
    private int garageDoorMidway = 0;
    private int infoHeight = 0;
    private int infoWidth = 0;
    /**
     * Set only by onDraw when the battery row is drawn. Until then it is 0, which places the
     * battery hit area and the tooltip near the top of the view.
     */
    private int batteryY = 0;
    /**
     * Set only by onDraw when the sync label is drawn for an owner of a V3 device whose door state
     * is unknown.
     */
    private int syncMeNowY = 0;
    private int syncMeNowWidth = 0;

    private OnDoorUpdatedListener mOnDoorUpdatedListener;

    private Paint doorLabelPaint;
    private Paint doorMidwayPaint;
    private Paint doorButtonPaint;
    private Paint ownedByLabelPaint;
    private Paint syncMeNowLabelPaint;
    private Paint batteryInfoText;
    private Paint settingsLabelPaint;
    private Paint openCloseLabelPaint;
    private Paint batteryLabelPaint;
    private Paint errorLabelPaint;
    private Bitmap garageDoorFrameBitmap;
    private int garageDoorFrameWidth;
    private int garageDoorFrameHeight;
    private Bitmap garageDoorBitmap;
    private Bitmap settingsCaretBitmap;
    private Bitmap infoBitmap;

    /**
     * The number of pixels the door moves on each draw while it travels. onSizeChanged resets it
     * to 1.
     */
    private int mInterval = 1;
    private boolean mIsDoorOpen = true;    ///////////// Initial condition of door...
    private boolean mIsInfoOpen = false;
    /**
     * The three interaction flags are rewritten on every frame by getOpenCloseSetting. Swipe stays
     * the default until the first draw.
     */
    private boolean mIsSwipeEnabled = true;
    private boolean mIsPressHoldEnabled = false;
    private boolean mIsTapEnabled = false;
    /**
     * Set from outside. While true, the tap and press-hold button overlay is not drawn.
     */
    private boolean isClosing = false;

    /**
     * True when the door state is "partial" (case-insensitive), as set in setDoorObject.
     */
    private boolean mIsDoorUnknown = false;
    private boolean isDeviceV3 = false;

    private Context mContext;
    private Door mDoorObj;
    private Device mDeviceObj;
    /**
     * Up to four wrapped lines from setError. While the first line is not blank, these lines
     * replace the instruction text.
     */
    private String mErrorStr1 = "";
    private String mErrorStr2 = "";
    private String mErrorStr3 = "";
    private String mErrorStr4 = "";
    private String mInstructionStr = "";

    //indeterminate variables
    private AnimatorSet indeterminateAnimator;
    /**
     * The shortest arc, in degrees, that the loader shrinks back to.
     */
    private static final float INDETERMINANT_MIN_SWEEP = 15f;
    private float initialStartAngle = 90f;
    /**
     * indicatorRadius is the loader radius in pixels. onSizeChanged replaces indicatorX and
     * indicatorY with the instruction position.
     */
    private int indicatorRadius = 30;
    private int indicatorX = 100;
    private int indicatorY = 100;
    private float startAngle = 0;
    /**
     * Both values are written by the animators from createIndeterminateAnimator and read by onDraw
     * when it draws the arc.
     */
    private float indeterminateSweep, indeterminateRotateOffset;

    // progress anim constants
    private int animDuration = 4000;
    private int animSyncDuration = 500;
    private float actualProgress = 0;
    private int animSteps = 3;
    private ValueAnimator progressAnimator, startAngleRotate;


    /**
     * Builds every paint and decodes every bitmap once. The sizes of the frame, door, caret and
     * info icon decoded here drive all of the later layout.
     */
    public DoorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        indicatorPaint = new Paint();
        indicatorPaint.setColor(Colors.beamBlue());
        indicatorInactivePaint = new Paint();
        indicatorInactivePaint.setColor(Colors.mediumGray());

        handler = new Handler();
        bitmapPaint = new Paint();

        // A grayscale value of 255 gives a white background. The same paint later hides the door
        // above the frame and cuts out the loader's centre.
        bgColor = getGrayscale(255);
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);

        infoBgPaint = new Paint();
        infoBgPaint.setColor(Color.BLACK);

        // Two typefaces are loaded from the app's assets. Each label paint below takes one of
        // them, along with a dimension resource for its text size.
        Typeface garageDoorLabelFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gibson_Regular.otf");
        Typeface instructionsLabelFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Gibson_SemiBold.otf");
        doorLabelPaint = new Paint();
        doorLabelPaint.setColor(getGrayscale(40));
        doorLabelPaint.setAntiAlias(true);
        doorLabelPaint.setTextAlign(Paint.Align.CENTER);
        doorLabelPaint.setTypeface(garageDoorLabelFont);
        doorLabelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.door_label_text_size));

        doorButtonPaint = new Paint();
        doorButtonPaint.setColor(Color.BLACK);
        doorButtonPaint.setAntiAlias(true);
        doorButtonPaint.setTextAlign(Paint.Align.CENTER);
        doorButtonPaint.setTypeface(instructionsLabelFont);
        doorButtonPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.tap_press_button_text_size));

        ownedByLabelPaint = new Paint();
        ownedByLabelPaint.setColor(getGrayscale(150));
        ownedByLabelPaint.setAntiAlias(true);
        ownedByLabelPaint.setTextAlign(Paint.Align.CENTER);
        ownedByLabelPaint.setTypeface(garageDoorLabelFont);
        ownedByLabelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.settings_label_text_size));

        syncMeNowLabelPaint = new Paint();
        syncMeNowLabelPaint.setColor(Colors.beamBlue());
        syncMeNowLabelPaint.setAntiAlias(true);
        syncMeNowLabelPaint.setTextAlign(Paint.Align.CENTER);
        syncMeNowLabelPaint.setTypeface(instructionsLabelFont);
        syncMeNowLabelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.settings_label_text_size));

        batteryInfoText = new Paint();
        batteryInfoText.setColor(Color.WHITE);
        batteryInfoText.setAntiAlias(true);
        batteryInfoText.setTextAlign(Paint.Align.CENTER);
        batteryInfoText.setTypeface(garageDoorLabelFont);
        batteryInfoText.setTextSize(getResources().getDimensionPixelSize(R.dimen.battery_info_text_size));

        settingsLabelPaint = new Paint();
        settingsLabelPaint.setColor(Colors.beamBlue());
        settingsLabelPaint.setAntiAlias(true);
        settingsLabelPaint.setTextAlign(Paint.Align.CENTER);
        settingsLabelPaint.setTypeface(instructionsLabelFont);
        settingsLabelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.settings_label_text_size));

        // No alignment is set here, so this paint keeps the default left alignment. That is why
        // onDraw estimates a left x to roughly centre the instruction.
        openCloseLabelPaint = new Paint();
        openCloseLabelPaint.setColor(Color.GRAY);
        openCloseLabelPaint.setAntiAlias(true);
        openCloseLabelPaint.setTypeface(instructionsLabelFont);
        openCloseLabelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.open_close_label_text_size));

        batteryLabelPaint = new Paint();
        batteryLabelPaint.setColor(getGrayscale(150));
        batteryLabelPaint.setAntiAlias(true);
        batteryLabelPaint.setTypeface(garageDoorLabelFont);
        batteryLabelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.open_close_label_text_size));
        // The info icon's size places it beside the battery percentage.
        infoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_question);
        infoWidth = infoBitmap.getWidth();
        infoHeight = infoBitmap.getHeight();

        errorLabelPaint = new Paint();
        errorLabelPaint.setColor(Colors.mediumRed());
        errorLabelPaint.setAntiAlias(true);
        errorLabelPaint.setTextAlign(Paint.Align.CENTER);
        errorLabelPaint.setTypeface(instructionsLabelFont);
        errorLabelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.error_label_text_size));

        // The frame size decides the layout in onSizeChanged and the swipe and tap hit areas.
        garageDoorFrameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.door_frame);
        garageDoorFrameWidth = garageDoorFrameBitmap.getWidth();
        garageDoorFrameHeight = garageDoorFrameBitmap.getHeight();

        // setDoorObject later swaps this bitmap for an owned or shared door without updating these
        // sizes, so the layout keeps the dimensions of this first bitmap.
        garageDoorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.owned_door);
        garageDoorWidth = garageDoorBitmap.getWidth();
        garageDoorHeight = garageDoorBitmap.getHeight();

        settingsCaretBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.settings_caret);
        // The caret is treated as square, so its height serves as both width and height.
        settingsCaretWidthHeight = settingsCaretBitmap.getHeight();

        // A red label used for the text shown when the door has stopped part way.
        doorMidwayPaint = new Paint();
        doorMidwayPaint.setColor(Color.RED);
        doorMidwayPaint.setAntiAlias(true);
        doorMidwayPaint.setTextAlign(Paint.Align.CENTER);
        doorMidwayPaint.setTypeface(instructionsLabelFont);
        doorMidwayPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.tap_press_button_text_size));

    }

    public void setClosing(boolean closing) {
        isClosing = closing;
    }

    /**
     * Also calls resetAnimation, which cancels any running loader animation and starts a new cycle
     * from the minimum sweep.
     */
    public void showLoader() {
        shouldShowBusy = true;
        resetAnimation();
    }

    /**
     * resetAnimation still rebuilds and starts the animator here. onDraw simply stops drawing the
     * arc while shouldShowBusy is false.
     */
    public void hideLoader() {
        shouldShowBusy = false;
        resetAnimation();
    }

    /**
     * Once the lines are blank, onDraw falls back to the instruction text. For an unknown door,
     * onDraw calls setError again on every frame, so the error comes back.
     */
    public void resetErrors() {
        mErrorStr1 = "";
        mErrorStr2 = "";
        mErrorStr3 = "";
        mErrorStr4 = "";
    }

    public void setOnDoorUpdatedListener(final OnDoorUpdatedListener listener) {
        mOnDoorUpdatedListener = listener;
    }

    /**
     * Needs mDoorObj to be set. A "STOP" state always counts as not moving. Otherwise the door is
     * moving while it has not reached the limit for its target direction. For example, with an
     * open limit of 100, a position of 150 and isOpen true, this returns true.
     */
    public boolean isMoving() {
        if (mDoorObj.getState().equalsIgnoreCase("STOP")) return false;
        if ((isOpen() && (garageDoorOpenTopLimit < garageDoorActualTopPos)) ||
                (!isOpen() && (garageDoorClosedTopLimit > garageDoorActualTopPos))) {
            return true;
        }
        return false;
    }


    /**
     * Called on every frame from onDraw with the area around the name and settings label.
     */
    public interface OnDoorUpdatedListener {
        void onLabelUpdated(BoundingBox box);
    }

    /**
     * An exact, case-sensitive match against "V3". A null argument throws a NullPointerException.
     */
    public void setDeviceVersion(String deviceVersion) {
        isDeviceV3 = deviceVersion.equals("V3");
    }

    public boolean isDeviceV3() {
        return isDeviceV3;
    }

    /**
     * This also closes the battery tooltip as a side effect. The hit box is garageDoorWidth wide,
     * centred on leftLabelOffset, and runs vertically from 60 px above the frame top to 40 px
     * below it. With topFrameOffset 500, that is y 440 to 540. Only owners get true.
     */
    public boolean settingsButtonClicked(MotionEvent event) {
        mIsInfoOpen = false;
        int settingsWidth = garageDoorWidth;
        int settingsOffsetPadding = 60;
        int settingsOffsetLeft = leftLabelOffset - (settingsWidth / 2);
        int offsetX = settingsWidth + settingsOffsetLeft;
        int labelY = topFrameOffset - settingsOffsetPadding + 100;

        if ((event.getY() >= (topFrameOffset - settingsOffsetPadding) && event.getX() >= settingsOffsetLeft && event.getX() <= offsetX) && (event.getY() <= (labelY))) {
            Door door = mDoorObj;
            if (door.isOwner()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean batteryInfoIconClicked(MotionEvent event) {
        // The width is half the gap between the frame's left and right offsets, which is about
        // half the frame width, centred on the view. For example, with a width of 1080 and a left
        // offset of 240, the span is 300 px, from x 390 to 690.
        int batteryWidth = (windowWidth - (leftFrameOffset + leftFrameOffset)) / 2;
        int batteryOffsetLeft = (windowWidth / 2) - (batteryWidth / 2);
        int offsetX = batteryWidth + batteryOffsetLeft;
        // The area reaches from 30 px above batteryY down to 10 px below it, plus half the tooltip
        // dimension. batteryY comes from the last draw.
        int labelY = batteryY + 10;

        labelY += (int) (getResources().getDimension(R.dimen.battery_info_tooltip) / 2);
        if ((event.getY() >= (batteryY - 30) && event.getX() >= batteryOffsetLeft && event.getX() <= offsetX) && (event.getY() <= (labelY))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same centred horizontal band as the battery test. Vertically, it takes the 30 px
     * above the sync label's baseline, syncMeNowY, which is set in onDraw.
     */
    public boolean syncMeNowClicked(MotionEvent event) {
        int syncMeNowWidth = (windowWidth - (leftFrameOffset + leftFrameOffset)) / 2;
        int syncMeNowOffsetLeft = (windowWidth / 2) - (syncMeNowWidth / 2);
        int offsetX = syncMeNowWidth + syncMeNowOffsetLeft;
        int labelY = syncMeNowY;

        if ((event.getY() >= (syncMeNowY - 30) && event.getX() >= syncMeNowOffsetLeft && event.getX() <= offsetX) && (event.getY() <= (labelY))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the position of the down event decides the result. Any point within the frame's columns
     * and above the frame's bottom counts, including points above the frame. This also closes the
     * tooltip.
     */
    public boolean onDoorSwiped(MotionEvent down, MotionEvent up) {
        mIsInfoOpen = false;
        int offsetX = leftFrameOffset + garageDoorFrameWidth, offsetY = topFrameOffset + garageDoorFrameHeight;
        if (down.getY() <= offsetY && down.getX() >= leftFrameOffset && down.getX() <= offsetX) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The tap must land within the frame's columns and between the frame's bottom and the door's
     * height above it. The current position of the door is not used.
     */
    public boolean onDoorTapped(MotionEvent e) {
        mIsInfoOpen = false;
        int offsetX = leftFrameOffset + garageDoorFrameWidth, offsetY = topFrameOffset + garageDoorFrameHeight;
        int doorTop = offsetY - garageDoorHeight;
        if (e.getY() <= offsetY && e.getY() >= doorTop && e.getX() >= leftFrameOffset && e.getX() <= offsetX) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wraps words greedily. A word joins the current line while the line's length, including its
     * trailing spaces, plus the word's length is at most 45. Every line ends with a space. Only
     * the first four lines are kept. Slots past the number of lines produced keep their earlier
     * text. An empty or all-space string produces no lines and changes nothing.
     */
    public void setError(String errorString) {
        StringTokenizer tokenizer = new StringTokenizer(errorString, " ");
        ArrayList<String> errorMessage = new ArrayList<>();
        String str = "";

        while (tokenizer.hasMoreElements()) {
            String word = tokenizer.nextToken();
            if (str.length() + word.length() <= 45) {
                str += word + " ";
            } else {
                errorMessage.add(str);
                str = word + " ";
            }
        }
        if (str.length() > 0) {
            errorMessage.add(str);
        }


        if (errorMessage.size() > 0) {
            mErrorStr1 = errorMessage.get(0);
        }
        if (errorMessage.size() > 1) {
            mErrorStr2 = errorMessage.get(1);
        }
        if (errorMessage.size() > 2) {
            mErrorStr3 = errorMessage.get(2);
        }
        if (errorMessage.size() > 3) {
            mErrorStr4 = errorMessage.get(3);
        }
    }

    /**
     * Clears the shared static failure type before showing the alert, so the onDraw check that
     * called this method does not fire again on later frames. The type is passed to the fragment
     * under the "failureAlertNotification" key.
     */
    private void handleFailureAlertNotification() {
        Log.d("FailureAlert", "handleFailureAlert");
        String type = GarageioNotificationExtenderService.failureNotificationType;
        GarageioNotificationExtenderService.failureNotificationType = "";
        FailureAlertFragment f = FailureAlertFragment.newInstance();
        Log.i("NotificationReceived", type);
        Bundle bundle = new Bundle();
        bundle.putString("failureAlertNotification", type);
        f.setArguments(bundle);
        f.show(KeyboardHelper.getActivity().getSupportFragmentManager(), "");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reloads the interaction mode from the persisted setting on every frame, so a change to
        // the setting shows up on the next draw.
        getOpenCloseSetting();

        canvas.drawColor(bgColor);

        // The baseline for the footer text under the frame. It is moved lower when the battery row
        // is drawn, which pushes the tooltip and the sync label down with it.
        int instructionsLabelY = (topFrameOffset + garageDoorFrameHeight + getResources().getDimensionPixelSize(R.dimen.open_close_label_pos_offset));
        // Moves up by mInterval only when the target is open, the open limit has not been reached,
        // and the state is "OPEN". There is one step per draw, so the speed depends on how often
        // draws happen.
        if (isOpen() && (garageDoorOpenTopLimit < garageDoorActualTopPos)
                && mDoorObj.getState().equalsIgnoreCase("OPEN")) {
            Log.d("DoorAnimation", "To OPEN");
            garageDoorActualTopPos -= mInterval;
        } else if (!isOpen() && (garageDoorClosedTopLimit > garageDoorActualTopPos)
                && mDoorObj.getState().equalsIgnoreCase("CLOSED")) {
            Log.d("DoorAnimation", "to CLOSE");
            garageDoorActualTopPos += mInterval;
        } else if (GarageioNotificationExtenderService.failureNotificationType.equalsIgnoreCase("PE OBSTRUCTION DETECTED") || GarageioNotificationExtenderService.failureNotificationType.equalsIgnoreCase("OBSTRUCTION DETECTED")
                || GarageioNotificationExtenderService.failureNotificationType.equalsIgnoreCase("ABNORMAL SPEED DETECTED") || GarageioNotificationExtenderService.failureNotificationType.equalsIgnoreCase("LOSS PROGRAMMING DETECTED")) {
            handleFailureAlertNotification();
        }

        // The door is drawn first. The background rectangle then covers the view down to the frame
        // top, hiding the part of the door that has slid above the frame. The frame bitmap is
        // drawn later, on top of the door.
        canvas.drawBitmap(garageDoorBitmap, leftDoorOffset, garageDoorActualTopPos, bitmapPaint);
        canvas.drawRect(0, 0, windowWidth, topFrameOffset, bgPaint);

        String tapOrPressHoldString = "";
        int heightDiv = 11, widthDiv = 5;

        // The button overlay is drawn only in tap or press-hold mode, and only while neither the
        // loader nor the closing flag is active.
        if ((mIsPressHoldEnabled && !shouldShowBusy && !isClosing) || (mIsTapEnabled && !shouldShowBusy && !isClosing)) {

            // The button is anchored to the closed limit, not to the door's current position. For
            // a door 440 px high, the centre is (440 / 2) × 1.04 = 228.8 below the limit and the
            // half-height is 440 / 11 = 40, so it spans from closed + 188 to closed + 268. Its
            // width is inset by a fifth on each side.
            int lnTop = (int) (garageDoorClosedTopLimit + ((garageDoorHeight / 2) * 1.04) - garageDoorHeight / heightDiv);
            int lnBottom = (int) (garageDoorClosedTopLimit + ((garageDoorHeight / 2) * 1.04) + garageDoorHeight / heightDiv);
            int lnLeft = leftDoorOffset + (garageDoorWidth / widthDiv);
            int lnRight = leftDoorOffset + garageDoorWidth - (garageDoorWidth / widthDiv);

            canvas.drawRoundRect(lnLeft, lnTop, lnRight, lnBottom, 15, 15, bgPaint);
            if (mIsPressHoldEnabled) {
                // Two text lines sit at 1.02 and 1.14 times half the door height below the closed
                // limit, above and below the button's centre.
                int lnTop2 = (int) (garageDoorClosedTopLimit + (garageDoorHeight / 2) * 1.02);
                int lnMiddle = (int) (lnLeft + (garageDoorWidth / 3) * 0.9);
                int lnBottom2 = (int) (garageDoorClosedTopLimit + (garageDoorHeight / 2) * 1.14);

                // While the door travels, one status line at 1.07 replaces the two-line prompt.
                // lnTop3 holds an x coordinate.
                if (isMoving()) {
                    int lnTop3 = (int) (lnLeft + (garageDoorWidth / 3) * 0.9);
                    int lnBottom3 = (int) (garageDoorClosedTopLimit + (garageDoorHeight / 2) * 1.07);

                    if ((isOpen() && (garageDoorOpenTopLimit < garageDoorActualTopPos)
                            && mDoorObj.getState().equalsIgnoreCase("OPEN"))) {
                        tapOrPressHoldString = getResources().getString(R.string.door_widget_instruction_openning);
                    } else if (mDoorObj.getState().equalsIgnoreCase("STOP") && isDeviceV3 && !mIsDoorUnknown) {
                        tapOrPressHoldString = getResources().getString(R.string.door_widget_press_hold);
                        canvas.drawText(tapOrPressHoldString, lnTop3, lnTop2, doorButtonPaint);
                        tapOrPressHoldString = getResources().getString(R.string.door_widget_activate_door);
                        canvas.drawText(tapOrPressHoldString, lnTop3, lnBottom2, doorButtonPaint);
                        canvas.drawText(getResources().getText(R.string.mid_door).toString(), windowWidth / 2, instructionsLabelY + (doorMidwayPaint.getTextSize() + 5), doorMidwayPaint);
                        tapOrPressHoldString = "";
                    } else {
                        tapOrPressHoldString = getResources().getString(R.string.door_widget_instruction_closing);
                    }
                    canvas.drawText(tapOrPressHoldString, lnTop3, lnBottom3, doorButtonPaint);
                } else {
                    tapOrPressHoldString = getResources().getString(R.string.door_widget_press_hold);
                    canvas.drawText(tapOrPressHoldString, lnMiddle, lnTop2, doorButtonPaint);
                    // When the state is not "STOP", the second line reads close if the door is
                    // open or open if it is not. A stopped door reads activate.
                    tapOrPressHoldString = !mDoorObj.getState().equalsIgnoreCase("STOP") ? isOpen() ? getResources().getString(R.string.door_widget_instruction_close) : getResources().getString(R.string.door_widget_instruction_open) : getResources().getString(R.string.door_widget_activate_door);
                    canvas.drawText(tapOrPressHoldString, lnMiddle, lnBottom2, doorButtonPaint);
                }
            }
            if (mIsTapEnabled) {
                Log.i("DoorPosition", "mIsTapEnabled");
                int lnLeft3 = (int) (lnLeft + (garageDoorWidth / 3) * 0.9);
                // In tap mode there is a single line at 1.07 times half the door height, starting
                // near the left third of the button.
                int lnTop4 = (int) (garageDoorClosedTopLimit + (garageDoorHeight / 2) * 1.07);

                if (isMoving()) {
                    if ((isOpen() && (garageDoorOpenTopLimit < garageDoorActualTopPos)
                            && mDoorObj.getState().equalsIgnoreCase("OPEN"))) {
                        tapOrPressHoldString = getResources().getString(R.string.door_widget_instruction_openning);
                    } else if (mDoorObj.getState().equalsIgnoreCase("STOP") && isDeviceV3 && !mIsDoorUnknown) {
                        tapOrPressHoldString = getResources().getString(R.string.door_widget_tap_activate);
                        canvas.drawText(tapOrPressHoldString, lnLeft3, lnTop4, doorButtonPaint);
                        canvas.drawText(getResources().getText(R.string.mid_door).toString(), windowWidth / 2, instructionsLabelY + (doorMidwayPaint.getTextSize() + 5), doorMidwayPaint);
                        tapOrPressHoldString = "";

                    } else {
                        tapOrPressHoldString = getResources().getString(R.string.door_widget_instruction_closing);
                    }
                    canvas.drawText(tapOrPressHoldString, lnLeft3, lnTop4, doorButtonPaint);
                } else {
                    // The idle tap prompt follows the target direction.
                    tapOrPressHoldString = isOpen() ? getResources().getString(R.string.door_widget_tap_close) : getResources().getString(R.string.door_widget_tap_open);
                    canvas.drawText(tapOrPressHoldString, lnLeft3, lnTop4, doorButtonPaint);
                    tapOrPressHoldString = "";
                }

                canvas.drawText(tapOrPressHoldString, lnLeft3, lnTop4, doorButtonPaint);
            }
        }
        // The footer instruction depends on the target direction and on swipe mode. Tap and
        // press-hold modes get an empty string, because their prompt is drawn on the button.
        if (mIsDoorOpen) {
            if ((garageDoorOpenTopLimit < garageDoorActualTopPos) && mIsSwipeEnabled) {
                mInstructionStr = getResources().getString(R.string.door_widget_instruction_openning);
            } else if (mIsSwipeEnabled) {
                mInstructionStr = getResources().getString(R.string.door_widget_swipe_close);
            } else {
                mInstructionStr = "";
            }
        } else {
            // For a stopped V3 door in swipe-only mode whose state is known, the footer gets the
            // mid-door label and an activate instruction instead of open or close.
            if (mDoorObj.getState().equalsIgnoreCase("STOP") && isDeviceV3 && mIsSwipeEnabled && !mIsDoorUnknown && !mIsTapEnabled && !mIsPressHoldEnabled) {
                canvas.drawText(getResources().getText(R.string.mid_door).toString(), windowWidth / 2, instructionsLabelY + (doorMidwayPaint.getTextSize() + 5), doorMidwayPaint);
                mInstructionStr = getResources().getString(R.string.door_widget_swipe_activate);
            } else if ((garageDoorClosedTopLimit > garageDoorActualTopPos) && mIsSwipeEnabled) {
                mInstructionStr = getResources().getString(R.string.door_widget_instruction_closing);
            } else if (mIsSwipeEnabled) {
                mInstructionStr = getResources().getString(R.string.door_widget_swipe_open);
            } else {
                mInstructionStr = "";
            }
        }

        // Estimates a left x that roughly centres the text, taking each character as half the text
        // size wide. With a width of 1080, a text size of 40 and 21 characters, that gives (1080 -
        // 40 × 10) / 2 = 340.
        leftInstructionOffset = (int) ((windowWidth - openCloseLabelPaint.getTextSize() * Math.abs(mInstructionStr.length() / 2)) / 2);
        // The error paint is centre-aligned, so the midpoint of the view is used directly.
        leftErrorOffset = windowWidth / 2;

        // Each following line is drawn only if the one before it was not blank, placed one text
        // size further down.
        if (mErrorStr1.trim().length() > 0) {
            canvas.drawText(mErrorStr1, leftErrorOffset, instructionsLabelY, errorLabelPaint);
            if (mErrorStr2.trim().length() > 0) {
                canvas.drawText(mErrorStr2, leftErrorOffset, instructionsLabelY + errorLabelPaint.getTextSize(), errorLabelPaint);
                if (mErrorStr3.trim().length() > 0) {
                    canvas.drawText(mErrorStr3, leftErrorOffset, instructionsLabelY + (errorLabelPaint.getTextSize() * 2), errorLabelPaint);
                    if (mErrorStr4.trim().length() > 0) {
                        canvas.drawText(mErrorStr4, leftErrorOffset, instructionsLabelY + (errorLabelPaint.getTextSize() * 3), errorLabelPaint);
                    }
                }
            }
        } else {
            // The loader occupies this spot while it is shown, so the instruction and battery row
            // are skipped. onSizeChanged places the indicator at the instruction's x and y.
            if (!shouldShowBusy) {
                int textVerticalAdjustment = 35;
                canvas.drawText(mInstructionStr, leftInstructionOffset, instructionsLabelY, openCloseLabelPaint);

                // The battery row is drawn only for devices that are not V3.
                if (!isDeviceV3 && mDoorObj != null) {
                    int bitXPos, bitYPos;
                    bitYPos = instructionsLabelY + textVerticalAdjustment;
                    Bitmap bitmap = getBatteryLevelBitmap(mDoorObj.getBatteryLevel());
                    batteryLabelPaint.setColor(getBatteryLevelColor(mDoorObj.getBatteryLevel()));

                    int batteryTextPadding = 10;
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    // Centres the icon, the padding and an estimated text width in the same way as
                    // the instruction. The icon and text are then drawn 40 px further left.
                    bitXPos = (int) ((windowWidth - bitmapWidth - batteryTextPadding - (batteryLabelPaint.getTextSize() * Math.abs(mDoorObj.getBatteryLevelPercent().length() / 2))) / 2);
                    canvas.drawBitmap(bitmap, bitXPos - 40, bitYPos, bitmapPaint);

                    // The percentage baseline sits three quarters of the way down the icon. That
                    // baseline is stored in batteryY for the hit test and the tooltip.
                    int infoAdjustFactor = (bitmapHeight * 3) / 4;
                    bitYPos += (bitmapHeight * 3) / 4;

                    instructionsLabelY = bitYPos + 2;
                    batteryY = instructionsLabelY;
                    canvas.drawText(mDoorObj.getBatteryLevelPercent(), bitXPos + bitmapWidth + batteryTextPadding - 40, instructionsLabelY, batteryLabelPaint);
                    // draw question mark icon
                    canvas.drawBitmap(infoBitmap, bitXPos + bitmapWidth + batteryTextPadding + infoWidth - 5, instructionsLabelY - infoAdjustFactor - 2, bitmapPaint);
                }
            }
        }
        // draw info box
        if (mIsInfoOpen) {
            Point p1 = new Point(windowWidth / 2, instructionsLabelY + 30);
            Point p2 = new Point(windowWidth / 2 - 20, instructionsLabelY + 50);
            Point p3 = new Point(windowWidth / 2 + 20, instructionsLabelY + 50);

            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.lineTo(p1.x, p1.y);
            path.lineTo(p3.x, p3.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p1.x, p1.y);
            path.close();
            canvas.drawPath(path, infoBgPaint);

            String batteryString = batteryInfo(mDoorObj.getBatteryLevel());

            // The battery text must contain "/". The part before it goes on the first line and the
            // part after it on the second. Without a "/", reading parts[1] throws.
            String[] parts = batteryString.split("/");
            String part1 = parts[0];
            String part2 = parts[1];

            int infoBoxVerticalAdjustment = 50;

            int yPosLeft = batteryY + infoBoxVerticalAdjustment;
            float yPosRight = yPosLeft + getResources().getDimension(R.dimen.battery_info_tooltip);

            canvas.drawRoundRect(leftFrameOffset, yPosLeft, windowWidth - leftFrameOffset, yPosRight, 20.0f, 20.0f, infoBgPaint);

            int lnCenter = (int) (yPosLeft + (getResources().getDimension(R.dimen.battery_info_tooltip) / 2));
            int lnTop = (int) getResources().getDimension(R.dimen.battery_info_text_margin);
            int lnBottom = (int) getResources().getDimension(R.dimen.battery_info_text_margin_top);

            canvas.drawText(part1, windowWidth / 2, lnCenter - (batteryInfoText.getTextSize() / 2.0f) + lnBottom, batteryInfoText);
            canvas.drawText(part2, windowWidth / 2, lnCenter + (batteryInfoText.getTextSize() / 2.0f) + lnTop, batteryInfoText);
        }
        if (mDoorObj != null) {
            // The door name is centred 80 px above the label baseline.
            canvas.drawText(mDoorObj.getName(), leftLabelOffset, topLabelOffset - 80, doorLabelPaint);

            // Owners see a settings link, with the caret starting half the text width right of
            // centre, just after the text. Others see the owner's name, which needs
            // setDeviceObject to have been called.
            if (mDoorObj.isOwner()) {
                String text = getResources().getString(R.string.door_widget_settings);
                canvas.drawText(text, leftLabelOffset, (topLabelOffset), settingsLabelPaint);
                float deg = settingsLabelPaint.measureText(text) / 2;
                canvas.drawBitmap(settingsCaretBitmap, leftLabelOffset + (deg), topLabelOffset - settingsCaretWidthHeight, bitmapPaint);
            } else {
                canvas.drawText(getResources().getString(R.string.door_widget_owned) + " " +
                        mDeviceObj.getOwnerName(), leftLabelOffset, topLabelOffset, ownedByLabelPaint);
            }
        }

        canvas.drawBitmap(garageDoorFrameBitmap, leftFrameOffset, topFrameOffset, bitmapPaint);

        // The reported box starts at the label's centre x and baseline, with the frame's width and
        // a fixed height of 100.
        if (mOnDoorUpdatedListener != null) {
            mOnDoorUpdatedListener.onLabelUpdated(new BoundingBox(leftLabelOffset, topLabelOffset,
                    garageDoorFrameWidth, 100));
        }

        // Draws a gray disc, then the blue arc at the animated angle and sweep, then a
        // background-coloured disc 8 px smaller. This leaves a ring 8 px thick.
        if (shouldShowBusy && !isMoving()) {
            canvas.drawCircle(indicatorX, indicatorY, indicatorRadius, indicatorInactivePaint);
            canvas.drawArc(indicatorArc, startAngle + indeterminateRotateOffset, indeterminateSweep, false, indicatorPaint);
            canvas.drawCircle(indicatorX, indicatorY, indicatorRadius - 8, bgPaint);
        }
        // The sync label's baseline is stored in syncMeNowY for syncMeNowClicked. setError runs
        // after the error lines have been drawn, so its text appears from the next frame.
        if (mIsDoorUnknown && mDoorObj.isOwner() && isDeviceV3) {

            String syncMeNowString = getResources().getText(R.string.main_unknown_error_button).toString();
            syncMeNowY = (int) (instructionsLabelY + errorLabelPaint.getTextSize() * 2 + 50);
            canvas.drawText(syncMeNowString, windowWidth / 2, instructionsLabelY + (errorLabelPaint.getTextSize() * 2) + 50, syncMeNowLabelPaint);
            setError(getResources().getString(R.string.main_unknown_error));

        }
        if (mIsDoorUnknown && !mDoorObj.isOwner()) {

            setError(getContext().getString(R.string.main_show_shared_error));

        }
        // For a stopped V3 door in tap or press-hold mode, the instruction is redrawn shifted left
        // by a fixed 160 or 240 px, with the mid-door label below it.
        if (isDeviceV3 && !mIsDoorUnknown && mDoorObj.getState().equalsIgnoreCase("STOP")) {
            if (mIsTapEnabled) {
                int tapLabelXPos = 160;
                mInstructionStr = getResources().getString(R.string.door_widget_tap_activate);
                canvas.drawText(mInstructionStr, leftInstructionOffset - tapLabelXPos, instructionsLabelY, openCloseLabelPaint);
            }
            if (mIsPressHoldEnabled) {
                int pressHoldLabelXPos = 240;
                mInstructionStr = getResources().getString(R.string.door_widget_press_hold);
                canvas.drawText(mInstructionStr, leftInstructionOffset - pressHoldLabelXPos, instructionsLabelY, openCloseLabelPaint);
            }
            canvas.drawText(getResources().getText(R.string.mid_door).toString(), windowWidth / 2, instructionsLabelY + (doorMidwayPaint.getTextSize() + 5), doorMidwayPaint);
        }

        // invalidate for next frame
        handler.postDelayed(invalidateRunnable, FRAME_RATE);
    }

    /**
     * Toggles the tooltip. It does nothing on V3 devices, which have no battery row.
     */
    public void showBatteryInfo() {

        if (isDeviceV3) {
            return;
        }

        mIsInfoOpen = !mIsInfoOpen;
    }

    public void hideBatteryInfo() {

        if (isDeviceV3) {
            return;
        }

        mIsInfoOpen = false;
    }

    /**
     * Calls invalidate, which asks for another onDraw and so continues the redraw loop.
     */
    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    /**
     * Replaces every "%" in the resource text with the level and a percent sign. For example,
     * "%/..." becomes "42%/...".
     */
    private String batteryInfo(int batteryLevel) {
        String batteryLevelStr = String.valueOf(batteryLevel).concat("%");
        String str = getResources().getText(R.string.main_battery_info).toString();
        return str.replace("%", batteryLevelStr);
    }

    /**
     * Below 15 shows empty, 15 to 29 a quarter, 30 to 59 half, 60 to 79 three quarters, and 80 or
     * more full. Negative levels show empty. A new bitmap is decoded on each call.
     */
    private Bitmap getBatteryLevelBitmap(int batteryLevel) {
        int batteryIcon;

        if (batteryLevel < 15) {
            batteryIcon = R.drawable.battery_0;
        } else if (batteryLevel < 30) {
            batteryIcon = R.drawable.battery_25;
        } else if (batteryLevel < 60) {
            batteryIcon = R.drawable.battery_50;
        } else if (batteryLevel < 80) {
            batteryIcon = R.drawable.battery_75;
        } else if (batteryLevel >= 80) {
            batteryIcon = R.drawable.battery_100;
        } else {
            batteryIcon = R.drawable.battery_0;
        }
        return BitmapFactory.decodeResource(getResources(), batteryIcon);
    }

    /**
     * Below 15 is red, 15 to 29 is orange, and everything else is gray.
     */
    private int getBatteryLevelColor(int batteryLevel) {

        int batteryColor;

        if (batteryLevel < 15) {
            batteryColor = Colors.batteryRed();
        } else if (batteryLevel < 30) {
            batteryColor = Colors.batteryOrange();
        } else if (batteryLevel >= 30) {
            batteryColor = Colors.batteryGray();
        } else {
            batteryColor = Colors.batteryGray();
        }
        return batteryColor;
    }

    /**
     * Centres the frame and door, then sets the limits. The closed limit is 28 dp below the frame
     * top, the open limit is 80% of the frame height above that, and the midway point is 60 dp
     * above the frame top. For example, with a height of 1600, a frame of 600 and a density of 3:
     * top 500, closed 584, open 104, midway 320.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        windowWidth = w;
        windowHeight = h;
        mInterval = 1;

        topFrameOffset = (h / 2) - (garageDoorFrameHeight / 2);
        leftFrameOffset = (w / 2) - (garageDoorFrameWidth / 2);
        leftDoorOffset = (w / 2) - (garageDoorWidth / 2);

        garageDoorClosedTopLimit = topFrameOffset + (int) (28 * getResources().getDisplayMetrics().density);
        garageDoorOpenTopLimit = garageDoorClosedTopLimit - (int) (garageDoorFrameHeight * 0.8);
        garageDoorMidway = topFrameOffset + (int) (-60 * getResources().getDisplayMetrics().density);

        // The door starts at the open limit only if the flag is set and the state is "OPEN".
        // "STOP" starts at midway. Any other state, including "partial", starts closed. This also
        // resets any travel in progress.
        if ((isOpen()) && mDoorObj.getState().equalsIgnoreCase("OPEN")) {
            Log.d("DoorPosition", "Shows door OPEN");
            Log.d("DoorPosition", "isOpen: " + isOpen());
            garageDoorActualTopPos = garageDoorOpenTopLimit;
        } else if (mDoorObj.getState().equalsIgnoreCase("STOP")) {
            Log.d("DoorPosition", "Shows door STOP");
            Log.d("DoorPosition", "isOpen: " + isOpen());
            garageDoorActualTopPos = garageDoorMidway;
        } else {
            Log.d("DoorPosition", "Shows door CLOSE");
            Log.d("DoorPosition", "isOpen: " + isOpen());
            garageDoorActualTopPos = garageDoorClosedTopLimit;
        }

        // The label baseline is 40 px above the frame top, centred horizontally.
        topLabelOffset = (h / 2) - (garageDoorFrameHeight / 2) - 40;
        leftLabelOffset = (w / 2);

        leftErrorOffset = (int) ((windowWidth - errorLabelPaint.getTextSize() * Math.abs(mErrorStr1.length() / 2)) / 2);
        leftInstructionOffset = (int) ((windowWidth - openCloseLabelPaint.getTextSize() * Math.abs(mInstructionStr.length() / 2)) / 2);

        // The loader sits at the instruction's position at the time of this layout. If there is no
        // instruction yet, that is the view's centre.
        indicatorX = leftInstructionOffset;
        indicatorY = topFrameOffset + garageDoorFrameHeight + getResources().getDimensionPixelSize(R.dimen.open_close_label_pos_offset);
        indicatorArc = new RectF(indicatorX - indicatorRadius, indicatorY - indicatorRadius, indicatorX + indicatorRadius, indicatorY + indicatorRadius);
    }

    /**
     * Takes the size from each measure spec whatever its mode, so wrap_content gets the largest
     * size the parent allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    // handles sweeping of arcs
    private AnimatorSet createIndeterminateAnimator(float step) {
        // With 3 steps, maxSweep is 360 × 2 / 3 + 15 = 255. start is -90 + step × 240, which gives
        // -90, 150 and 390 for steps 0, 1 and 2.
        final float maxSweep = 360f * (animSteps - 1) / animSteps + INDETERMINANT_MIN_SWEEP;
        final float start = -90f + step * (maxSweep - INDETERMINANT_MIN_SWEEP);

        // Extending the front of the arc
        ValueAnimator frontEndExtend = ValueAnimator.ofFloat(INDETERMINANT_MIN_SWEEP, maxSweep);
        // During the first half, the sweep grows from 15 to 255 while the rotation offset rises by
        // a sixth of 720.
        frontEndExtend.setDuration(animDuration / animSteps / 2);
        frontEndExtend.setInterpolator(new DecelerateInterpolator(1f));
        frontEndExtend.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                indeterminateSweep = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // rotates the arc while it extends
        ValueAnimator rotate = ValueAnimator.ofFloat(720 * step / animSteps, (720 * (step + .5f) / animSteps));
        rotate.setDuration(animDuration / animSteps / 2);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                indeterminateRotateOffset = (Float) animation.getAnimatedValue();
            }
        });

        // remove extension
        ValueAnimator frontEndRetract = ValueAnimator.ofFloat(start, start + maxSweep - INDETERMINANT_MIN_SWEEP);
        frontEndRetract.setDuration(animDuration / animSteps / 2);
        frontEndRetract.setInterpolator(new DecelerateInterpolator(1f));
        frontEndRetract.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (Float) animation.getAnimatedValue();
                indeterminateSweep = maxSweep - startAngle + start;
                invalidate();
            }
        });

        // This continues the rotation offset, so each step adds 240 degrees and three steps add
        // 720.
        ValueAnimator rotate2 = ValueAnimator.ofFloat(720 * (step + .5f) / animSteps, (720 * (step + 1) / animSteps));
        rotate2.setDuration(animDuration / animSteps / 2);
        rotate2.setInterpolator(new LinearInterpolator());
        rotate2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                indeterminateRotateOffset = (Float) animation.getAnimatedValue();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(frontEndExtend).with(rotate);
        // The retract half starts after rotate ends. The extend and rotate halves share the same
        // duration, so the two halves run back to back.
        set.play(frontEndRetract).with(rotate2).after(rotate);

        return set;
    }

    /**
     * Cancels any running animators, then chains the three steps one after another. When the chain
     * ends normally, it calls itself again, so the loader loops until the next reset cancels it.
     */
    public void resetAnimation() {

        if (startAngleRotate != null && startAngleRotate.isRunning()) {
            startAngleRotate.cancel();
        }
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (indeterminateAnimator != null && indeterminateAnimator.isRunning()) {
            indeterminateAnimator.cancel();
        }

        indeterminateSweep = INDETERMINANT_MIN_SWEEP;

        // setup the indeterminate animator
        indeterminateAnimator = new AnimatorSet();
        AnimatorSet previous = null;
        for (int k = 0; k < animSteps; k++) {
            AnimatorSet animatorSet = createIndeterminateAnimator((float) k);
            AnimatorSet.Builder builder = indeterminateAnimator.play(animatorSet);
            if (previous != null) {
                builder.after(previous);
            }
            previous = animatorSet;
        }
        indeterminateAnimator.addListener(new AnimatorListenerAdapter() {
            // A cancelled animator also reports its end, so this per-cycle flag stops a cancelled
            // cycle from restarting itself.
            boolean wasCancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                wasCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!wasCancelled) {
                    resetAnimation();
                }
            }
        });

        indeterminateAnimator.start();
    }

    /**
     * A null door is ignored. The target direction and the unknown state come from the state text,
     * case-insensitively. The door is not repositioned here: onDraw moves it toward the new target
     * on later frames.
     */
    public void setDoorObject(Door door) {

        if (door != null) {
            mDoorObj = door;
            mIsDoorOpen = mDoorObj.getState().equalsIgnoreCase("open");
            mIsDoorUnknown = mDoorObj.getState().equalsIgnoreCase("partial");
            if (mDoorObj.isOwner()) {
                garageDoorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.owned_door);
            } else {
                garageDoorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shared_door);
            }
        }
    }

    public void setDeviceObject(Device device) {

        if (device != null) {
            mDeviceObj = device;
        }
    }

    public boolean isOpen() {
        return mIsDoorOpen;
    }

    public boolean isUnknown() {
        return mIsDoorUnknown;
    }

    /**
     * Needs a door to have been set.
     */
    public void setDoorName(String doorName) {
        mDoorObj.setName(doorName);
    }

    /**
     * Does nothing if the door is already open. Setting the state to "open" meets onDraw's
     * case-insensitive "OPEN" check, so the door starts moving up on the next draw.
     */
    public void animateOpenDoor() {
        if (isOpen()) return;
        Log.i("DoorWidget", "Animating door open");
        mIsDoorOpen = true;
        mDoorObj.setState("open");
    }

    /**
     * Does nothing if the door is already closed. "closed" meets onDraw's "CLOSED" check, so the
     * door moves down until it reaches the closed limit.
     */
    public void animateCloseDoor() {
        if (!isOpen()) return;
        Log.i("DoorWidget", "Animating door close");
        mIsDoorOpen = false;
        mDoorObj.setState("closed");
    }

    private int getGrayscale(int color) {
        return Color.rgb(color, color, color);
    }

    /**
     * <p>Rectangle with a top-left point and dimensions
     */
    public class BoundingBox {

        private int x, y, height, width;

        /**
         * Note that the parameter order is width before height.
         */
        public BoundingBox(int left, int top, int width, int height) {
            this.x = left;
            this.y = top;
            this.height = height;
            this.width = width;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public int w() {
            return width;
        }

        public int h() {
            return height;
        }

        @Override
        public String toString() {
            return "Bounding box (x,y,w,h) =  " + x + ", " + y + ", " + width + ", " + height;
        }
    }

    /**
     * A null setting falls back to swipe. A stored value that matches none of the three names
     * leaves every flag false, so no instruction and no button overlay are drawn.
     */
    private void getOpenCloseSetting() {

        String openCloseSetting;

        if (Persist.getDoorInteraction() == null) {
            openCloseSetting = Constants.DoorInteraction.SWIPE_DOOR.getName();
        } else {
            openCloseSetting = Persist.getDoorInteraction();
        }

        mIsSwipeEnabled = openCloseSetting.equalsIgnoreCase(Constants.DoorInteraction.SWIPE_DOOR.getName());
        mIsTapEnabled = openCloseSetting.equalsIgnoreCase(Constants.DoorInteraction.TAP_DOOR.getName());
        mIsPressHoldEnabled = openCloseSetting.equalsIgnoreCase(Constants.DoorInteraction.PRESS_HOLD_DOOR.getName());
    }
}
