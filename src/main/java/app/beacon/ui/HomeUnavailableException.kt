package app.beacon.ui

/**
 * The beacon enables neither Docs nor messaging, so help has nothing to show.
 */
internal class HomeUnavailableException : Exception()
