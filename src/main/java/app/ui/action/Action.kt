package app.ui.action

/**
 * What a screen asks its view model to do.
 */
interface Action
