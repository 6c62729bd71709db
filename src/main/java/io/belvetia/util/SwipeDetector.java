/*
 * Decides whether a fling, given its start and end touch events and velocities, is a swipe in one
 * of four directions. Each query is forwarded to the inner Gesticulate, which needs a minimum
 * travel distance along the axis and a minimum speed. Only the velocity component for the tested
 * axis is checked.
 */
package io.belvetia.util;

import android.view.MotionEvent;

public class SwipeDetector {
    public MotionEvent eventOne;
    public MotionEvent eventTwo;
    private float velocityX;
    private float velocityY;
    private Gesticulate detector;

    /**
     * Uses the default thresholds: travel over 120 and speed over 200.
     */
    public SwipeDetector(MotionEvent eventOne, MotionEvent eventTwo, float velocityX, float velocityY) {
        this.eventOne = eventOne;
        this.eventTwo = eventTwo;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        detector = new Gesticulate();
    }

    public SwipeDetector(MotionEvent eventOne, MotionEvent eventTwo, float velocityX, float velocityY, int distance, int velocity) {
        this.eventOne = eventOne;
        this.eventTwo = eventTwo;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        // Both comparisons are strict, so travel exactly equal to distance is not a swipe.
        detector = new Gesticulate(distance, velocity);
    }

    public boolean isDownSwipe(){
        return (detector.isDownSwipe(eventOne, eventTwo, velocityY));
    }
    public boolean isUpSwipe(){
        return (detector.isUpSwipe(eventOne, eventTwo, velocityY));
    }
    public boolean isLeftSwipe(){
        return (detector.isLeftSwipe(eventOne, eventTwo, velocityX));
    }
    public boolean isRightSwipe(){
        return (detector.isRightSwipe(eventOne, eventTwo, velocityX));
    }

    private class Gesticulate {
        private static final int DEFAULT_SWIPE_MIN_DISTANCE = 120;
        private static final int DEFAULT_SWIPE_THRESHOLD_VELOCITY = 200;

        private int swipe_distance;
        private int swipe_velocity;

        public Gesticulate() {
            swipe_distance = DEFAULT_SWIPE_MIN_DISTANCE;
            swipe_velocity = DEFAULT_SWIPE_THRESHOLD_VELOCITY;
        }

        public Gesticulate(int distance, int velocity) {
            swipe_distance = distance;
            swipe_velocity = velocity;
        }

        /**
         * Down means the end Y is larger than the start Y, because screen Y grows downward. For
         * example, start 100 and end 250 gives travel 150, which is over 120.
         */
        public boolean isDownSwipe(MotionEvent eventOne, MotionEvent eventTwo, float velocityY) {
            return (isSwipe(eventTwo.getY(), eventOne.getY(), velocityY));
        }

        public boolean isUpSwipe(MotionEvent eventOne, MotionEvent eventTwo, float velocityY) {
            return (isSwipe(eventOne.getY(), eventTwo.getY(), velocityY));
        }

        public boolean isLeftSwipe(MotionEvent eventOne, MotionEvent eventTwo, float velocityX) {
            return (isSwipe(eventOne.getX(), eventTwo.getX(), velocityX));
        }

        /**
         * Right takes end X minus start X. Left, above, takes start minus end.
         */
        public boolean isRightSwipe(MotionEvent eventOne, MotionEvent eventTwo, float velocityX) {
            return (isSwipe(eventTwo.getX(), eventOne.getX(), velocityX));
        }

        private boolean isSwipeDistance(float first, float second) {
            return ((first - second) > swipe_distance);
        }

        /**
         * Taking the absolute value ignores the sign of the velocity, so the direction comes only
         * from the positions.
         */
        private boolean isSwipeSpeed(float velocity) {
            return (Math.abs(velocity) > swipe_velocity);
        }

        /**
         * With the defaults, travel 150 at velocity -300 passes, but travel 150 at speed 150
         * fails.
         */
        private boolean isSwipe(final float first, final float second, final float velocity) {
            return (isSwipeDistance(first, second) && isSwipeSpeed(velocity));
        }
    }
}
