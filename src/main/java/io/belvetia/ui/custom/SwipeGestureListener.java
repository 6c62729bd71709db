/*
 * Turns mostly vertical flings into onDown or onUp calls on the given callbacks; SwipeDetector
 * decides which direction counts.
 */
package io.belvetia.ui.custom;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import io.belvetia.util.SwipeDetector;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final String DEBUG_TAG = "Gestures";

    public interface ListenerCallbacks {
        void onDown(MotionEvent eventOne, MotionEvent eventTwo);
        void onUp(MotionEvent eventOne, MotionEvent eventTwo);
    }

    private ListenerCallbacks callbacks;

    public SwipeGestureListener(ListenerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the down event, which a touch handler that returns the detector's
        // result needs in order to keep receiving the gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent eventOne, MotionEvent eventTwo, float velocityX, float velocityY) {
        try {
            SwipeDetector swipeDetector = new SwipeDetector(eventOne, eventTwo, velocityX, velocityY);

            // result is true when the vertical distance is not larger than the horizontal one.
            // With dx 100 and dy 40, or with dx and dy equal, the method returns true and makes no
            // callback.
            boolean result = !(Math.abs(swipeDetector.eventOne.getY() - swipeDetector.eventTwo.getY()) > Math.abs(swipeDetector.eventOne.getX() - swipeDetector.eventTwo.getX()));

            if (result) {
                return true;
            }

            if (swipeDetector.isDownSwipe()) {
                Log.d(DEBUG_TAG, "DOWN");
                callbacks.onDown(eventOne, eventTwo);
                // After a callback the method returns false. It returns true for flings that are
                // not vertical, that match neither direction, or that throw.
                return false;
            }

            if (swipeDetector.isUpSwipe()) {
                Log.d(DEBUG_TAG, "UP");
                callbacks.onUp(eventOne, eventTwo);
                return false;
            }
        } catch (Exception e) {
            // Exceptions from SwipeDetector or a callback are printed, and the method then returns
            // true.
            e.printStackTrace();
        }
        return true;
    }
}
