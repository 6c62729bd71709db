/*
 * Starts loading the home state as soon as the reducer is built and posts it, or LoadFailed if the
 * load throws; later actions only change the tab or open a link.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import app.attachments.CustomTabsLauncher
import app.beacon.home.HomeStateLoader
import app.beacon.state.HomeState
import app.beacon.ui.HomeAction
import app.ui.action.Action
import kotlinx.coroutines.launch
import viewmodel.Reducer

/**
 * Loads the help home as it starts; a tab change re-renders it, a link opens in a custom tab.
 */
internal class HomeReducer(
    private val homeStateLoader: HomeStateLoader,
    private val customTabsLauncher: CustomTabsLauncher
) : Reducer() {

    data class LoadFailed(val error: Throwable)

    init {
        scope.launch {
            postState(
                try {
                    homeStateLoader.loadHomeState("", null, false)
                } catch (e: Exception) {
                    LoadFailed(e)
                }
            )
        }
    }

    override fun reduce(action: Action) {
        when (action) {
            is HomeAction.SelectTab -> (state.value as? HomeState.ConversationHomeState)?.let {
                postState(it.copy(homeTab = action.homeTab))
            }
            is HomeAction.OpenArticle -> customTabsLauncher.launch(action.articleUrl)
        }
    }
}
