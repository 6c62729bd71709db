package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ui.action.Action
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * A screen's view model: it takes the screen's actions and gives its states.
 */
interface ViewModel {
    val state: LiveData<Any>

    fun interpret(action: Action)
}

/**
 * Turns actions into states; work that waits on the network runs in [scope] and posts its state.
 */
abstract class Reducer {
    val state = MutableLiveData<Any>()
    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    abstract fun reduce(action: Action)

    protected fun postState(newState: Any) = state.postValue(newState)
}

class ReducerViewModel(private val reducer: Reducer) : ViewModel {
    override val state: LiveData<Any> get() = reducer.state

    override fun interpret(action: Action) = reducer.reduce(action)
}
