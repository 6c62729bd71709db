/*
 * Home screen actions: switch tab, open an article by URL, or go back.
 */
package app.beacon.ui

import app.ui.action.Action

internal sealed class HomeAction : Action {
    data class SelectTab(val homeTab: HomeTab) : HomeAction()

    data class OpenArticle(val articleUrl: String) : HomeAction()
    object BackAction : HomeAction()
}
