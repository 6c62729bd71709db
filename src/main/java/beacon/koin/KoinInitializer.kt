package beacon.koin

import android.content.Context
import com.melvinia.beacon.internal.presentation.inject.modules.chat.chat
import com.melvinia.beacon.internal.presentation.inject.modules.chatScreen
import com.melvinia.beacon.internal.presentation.inject.modules.data
import com.melvinia.beacon.internal.presentation.inject.modules.screens
import org.koin.core.KoinApplication
import org.koin.dsl.module
import org.koin.dsl.koinApplication as newKoinApplication

/**
 * Holds the component's own Koin, kept apart from any Koin the host app starts.
 */
internal object KoinInitializer {

    private var koinApplication: KoinApplication? = null

    fun koinApplication(): KoinApplication? = koinApplication

    /**
     * Only the first call starts it; later calls keep the running one.
     */
    @Synchronized
    fun init(context: Context) {
        if (koinApplication == null) {
            val appContext = context.applicationContext
            koinApplication = newKoinApplication {
                modules(module { single { appContext } }, data, screens, chatScreen, chat)
            }
        }
    }
}
