package com.melvinia.beacon.internal.presentation.common.widget.stack

/**
 * A card of a stack says whether it comes in animated.
 */
interface CardStackViewAnimatorHelper {
    fun shouldAnimate(): Boolean
}
