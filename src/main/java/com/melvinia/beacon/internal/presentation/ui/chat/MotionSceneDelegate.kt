package com.melvinia.beacon.internal.presentation.ui.chat

import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import com.melvinia.beacon.ui.R

/**
 * Moves the chat screen's MotionLayout (hs_beacon_activity_chat_scene) between the header's
 * constraint sets as agents come, are assigned, leave, and as the chat ends or the header is
 * dismissed.
 */
class MotionSceneDelegate(private val motionLayout: MotionLayout) : a_2 {

    /**
     * Set when the chat has ended: later agent changes no longer move the header.
     */
    private var ended = false

    fun animateAgentAssigned() = moveTo(R.id.hs_beacon_chat_header_cs_agent_assigned)

    fun animateAgentLeft(hasAgents: Boolean) = moveTo(
        if (hasAgents) R.id.hs_beacon_chat_header_cs_agents else R.id.hs_beacon_chat_header_cs_agents_empty
    )

    fun animateAgentsAvailable() = moveTo(R.id.hs_beacon_chat_header_cs_agents)

    fun animateAgentsEmpty() = moveTo(R.id.hs_beacon_chat_header_cs_agents_empty)

    fun animateEnd() {
        motionLayout.transitionToState(R.id.hs_beacon_chat_header_cs_chat_ended)
        ended = true
    }

    fun animateDismiss() = moveTo(R.id.hs_beacon_chat_header_cs_dismissed)

    /**
     * Hands the scene to the rating panel: the header stops following agent changes. The title
     * shows in every rating set, but the panel's jump can cut short the end's fade-in of it
     * (gone while an agent is assigned), and no rating transition sets its alpha again.
     */
    override fun c() {
        ended = true
        motionLayout.findViewById<View>(R.id.title).alpha = 1f
    }

    private fun moveTo(constraintSetId: Int) {
        if (ended) return
        motionLayout.transitionToState(constraintSetId)
    }
}

/**
 * What the rating panel needs of the chat's scene delegate before it takes over the
 * MotionLayout.
 */
interface a_2 {
    /**
     * Stops the header's agent scene changes, so they don't pull the layout away from the rating
     * constraint sets; the chat's end still moves it to the ended set.
     */
    fun c()
}
