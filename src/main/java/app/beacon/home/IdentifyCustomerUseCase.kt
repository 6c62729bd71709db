/*
 * Decides whether the datastore's user is a known customer, asking the API only when the user has
 * an email and the shouldIdentifyCustomer flag is still set. A found customer clears the flag, so
 * later calls return Identified without a request; a missing customer keeps it set for another
 * check.
 */
package app.beacon.home

import app.beacon.remote.BeaconApiService
import com.melvinia.beacon.BeaconDatastore
import timber.log.Timber

/**
 * Determines if the current datastore pertains to an identified customer.
 */
internal class IdentifyCustomerUseCase(
    private val datastore: BeaconDatastore,
    private val apiClient: BeaconApiService,
) {
    sealed class IdentifyResult {
        object Identified : IdentifyResult()
        object Unidentified : IdentifyResult()
        object IdentifyFailed : IdentifyResult()
    }

    suspend fun identify(): IdentifyResult {
        if (!datastore.userHasEmail()) {
            return IdentifyResult.Unidentified
        }

        return if (!datastore.shouldIdentifyCustomer) {
            IdentifyResult.Identified
        } else {
            val beaconUser = datastore.beaconUser
            try {
                apiClient.getCustomerStatus(beaconUser).let {
                    val customerExists = it.customerExists()
                    datastore.shouldIdentifyCustomer = !customerExists
                    if (customerExists) {
                        IdentifyResult.Identified
                    } else {
                        IdentifyResult.Unidentified
                    }
                }
            } catch (exception: RuntimeException) {
                // A RuntimeException leaves shouldIdentifyCustomer untouched, so the next call
                // retries; other exception types propagate.
                Timber.d(exception, "Error updating Identify Customer")
                IdentifyResult.IdentifyFailed
            }
        }
    }
}
