package app.beacon.home

import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import network.BeaconRepository
import network.LoadMode

internal class ConfigRepository(private val repository: BeaconRepository) {
    sealed class ConfigResult {
        data class ConfigSuccess(val config: BeaconConfigApi) : ConfigResult()
        data class ConfigFailure(val error: Throwable) : ConfigResult()
    }

    suspend fun getConfig(loadMode: LoadMode = LoadMode.DEFAULT): ConfigResult = try {
        ConfigResult.ConfigSuccess(repository.loadConfig(loadMode))
    } catch (e: Exception) {
        ConfigResult.ConfigFailure(e)
    }
}
