/*
 * Makes implementers resolve dependencies from the Beacon SDK's own Koin application, throwing
 * IllegalStateException while it is not initialized.
 */
package beacon.koin

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

internal interface BeaconKoinComponents : KoinComponent {
    override fun getKoin(): Koin {
        return KoinInitializer.koinApplication()?.koin ?: throw IllegalStateException(
            "Beacon SDK Koin scope null. Ensure KoinInitializer.init() is called before injecting into BeaconKoinComponents"
        )
    }
}
