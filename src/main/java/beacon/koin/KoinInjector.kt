/*
 * Gives Java callers static Koin lookups that prefer the Beacon SDK's Koin application and
 * otherwise use the global Koin context.
 */
package beacon.koin

import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal object KoinInjector {
    // Falls back to the global Koin context when the Beacon application is not initialized
    @JvmStatic
    fun getKoin(): Koin {
        return KoinInitializer.koinApplication()?.koin ?: GlobalContext.get()
    }

    @JvmStatic
    fun <T : Any> inject(clazz: Class<T>): Lazy<T> {
        return injectLazy(clazz)
    }

    @JvmStatic
    fun <T : Any> injectLazy(
        clazz: Class<T>,
        qualifier: Qualifier? = null,
        parameters: (() -> ParametersHolder)? = null,
    ): Lazy<T> {
        // Nothing is resolved until the Lazy is first read, so getKoin picks its container then,
        // not when inject is called.
        return lazy { get(clazz, qualifier, parameters) }
    }

    @JvmStatic
    fun <T : Any> get(
        clazz: Class<T>,
        qualifier: Qualifier? = null,
        parameters: (() -> ParametersHolder)? = null,
    ): T {
        // Converts the Java Class to a KClass for Koin's lookup.
        return getKoin().get(clazz.kotlin, qualifier, parameters)
    }
}
