package com.melvinia.beacon.internal.core.model

/**
 * An article suggestion or search hit: a Docs article, or a plain link.
 */
sealed class ArticleApi {
    abstract val url: String

    data class ArticleDocPreview(
        val id: String,
        val name: String,
        override val url: String,
        val preview: String? = null
    ) : ArticleApi()

    data class ArticleLink(val text: String, override val url: String) : ArticleApi()
}

data class ArticleDetailsApi(
    val id: String,
    val name: String,
    val text: String,
    val url: String = "",
    val related: List<ArticleApi.ArticleDocPreview> = emptyList(),
    val deviceHasLeftFeedback: Boolean? = null
) {
    /**
     * Related articles by url, so a link in the text to one of them opens it in the help.
     */
    val allLinkedArticleUrls: Map<String, String> get() = related.associate { it.url to it.id }
}

data class ArticleSearchResponseApi(val items: List<ArticleApi.ArticleDocPreview> = emptyList())

/**
 * A suggestion as the API lists it: its type ("article" or "link") and its fields.
 */
data class ArticleSuggestionApi(val type: String, val suggestion: Map<String, String>)

data class ArticleSuggestionsResponseApi(val items: List<ArticleSuggestionApi>)

class BeaconArticlesSuggestionConverter {
    fun map(item: ArticleSuggestionApi): ArticleApi = with(item.suggestion) {
        if (item.type == "link") ArticleApi.ArticleLink(getValue("text"), getValue("url"))
        else ArticleApi.ArticleDocPreview(getValue("id"), getValue("name"), getValue("url"), get("preview"))
    }
}

data class CustomFieldValue(val id: Int, val value: String)

data class RegisterPushTokenRequestBodyApi(val token: String)

data class SubscribePushRequestBodyApi(val installId: String)
