package network

/**
 * The help API as the screens see it, with the config and agents cached (beacon.data.BeaconRepositoryImpl).
 */
internal typealias BeaconRepository = BeaconApiService

enum class LoadMode { DEFAULT, REMOTE_ONLY, CACHE }
