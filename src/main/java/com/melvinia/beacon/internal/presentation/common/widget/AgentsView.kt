package com.melvinia.beacon.internal.presentation.common.widget

import agents.AgentsSummary
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

/**
 * A row of agent avatars (photo or initials), sized for where it is shown.
 */
class AgentsView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * How the row adapts to its place.
     */
    class Config private constructor() {
        enum class AdaptiveMode(val avatarSizeDp: Int, val overlapDp: Int) {
            /** In the chat header: large avatars that overlap a little. */
            HEADER(avatarSizeDp = 48, overlapDp = 8)
        }
    }

    private var mode = Config.AdaptiveMode.HEADER

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setConfig(mode: Config.AdaptiveMode) {
        this.mode = mode
    }

    /**
     * Shows one avatar per agent of [summary], replacing those shown before.
     */
    fun renderAgents(summary: AgentsSummary) {
        removeAllViews()
        val density = resources.displayMetrics.density
        val size = (mode.avatarSizeDp * density).toInt()
        val overlap = (mode.overlapDp * density).toInt()
        summary.agents.forEachIndexed { index, agent ->
            val avatar = AvatarView(context).apply {
                gravity = Gravity.CENTER
                renderAvatarOrInitials(agent.image, agent.initials)
                contentDescription = agent.name
            }
            addView(avatar, LayoutParams(size, size).apply {
                if (index > 0) marginStart = -overlap
            })
        }
    }
}
