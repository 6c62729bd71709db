package app.screen

/**
 * What a screen hands back as it closes.
 */
interface ScreenResult
