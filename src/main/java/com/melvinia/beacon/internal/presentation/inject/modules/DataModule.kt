/*
 * Binds the datastore as one app-wide instance, backed by a private preferences file; every lookup
 * of BeaconDatastore gets that same object.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import android.content.Context
import app.data.SharedPreferencesBeaconDatastore
import com.melvinia.beacon.BeaconDatastore
import org.koin.dsl.module

internal val data = module {
    single<BeaconDatastore> {
        SharedPreferencesBeaconDatastore(
            get<Context>().getSharedPreferences("com.melvinia.beacon", Context.MODE_PRIVATE)
        )
    }
}
