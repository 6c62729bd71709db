package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.model.BeaconScreens

/**
 * A screen to open and its arguments (for ARTICLE_SCREEN, the article id first).
 */
data class BeaconScreenSelector(val screen: BeaconScreens, val args: List<Any> = emptyList())
