/*
 * Swaps in the beacon slide animations when an activity opens or closes, by overriding its pending
 * transition.
 */
package app.beacon.ui

import android.app.Activity

import com.melvinia.beacon.ui.R

internal object ActivityTransitions {
    fun openTransition(activity: Activity) {
        activity.overridePendingTransition(
            R.anim.hs_beacon_ask_from_right_in,
            R.anim.hs_beacon_ask_from_left_out
        )
    }

    /**
     * Mirrors openTransition: the incoming screen slides in from the left and the outgoing one
     * leaves to the right.
     */
    fun closeTransition(activity: Activity) {
        activity.overridePendingTransition(
            R.anim.hs_beacon_ask_from_left_in,
            R.anim.hs_beacon_ask_from_right_out
        )
    }
}
