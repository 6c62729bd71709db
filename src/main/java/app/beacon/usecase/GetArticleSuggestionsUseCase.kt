package app.beacon.usecase

import network.BeaconRepository

internal class GetArticleSuggestionsUseCase(private val repository: BeaconRepository) {
    suspend fun execute() = repository.getArticles()
}
