package com.melvinia.beacon.internal.presentation.ui.navigate

import app.routing.ScreenRouter
import app.ui.action.Action
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import kotlinx.coroutines.launch
import viewmodel.Reducer

/**
 * Opens a screen a caller asked for: its state is where [ScreenRouter] sends it (a ScreenRouter.ScreenResult).
 */
internal class CustomNavigateReducer(private val screenRouter: ScreenRouter) : Reducer() {

    data class Navigate(val screenSelector: BeaconScreenSelector, val signature: String) : Action

    override fun reduce(action: Action) {
        if (action is Navigate) {
            scope.launch { postState(screenRouter.routeWithSignature(action.screenSelector, action.signature)) }
        }
    }
}
