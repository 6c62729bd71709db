package com.melvinia.beacon.model

/**
 * The help screens a caller can open directly (app.routing.ScreenRouter).
 */
enum class BeaconScreens {
    ARTICLE_SCREEN,
    CONTACT_FORM_SCREEN,
    PREVIOUS_MESSAGES,
    CHAT
}
