package app.beacon.remote

internal const val BeaconConfigPath = "beacons/%s"
internal const val SuggestionsPath = "beacons/%s/suggestions"
internal const val AgentsPath = "beacons/%s/agents"
