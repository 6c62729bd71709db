package com.melvinia.beacon.model

/**
 * A suggestion on the help screen: an article (id, name, url) or a link (text, url).
 */
data class SuggestedArticle(
    val id: String? = null,
    val name: String? = null,
    val text: String? = null,
    val url: String
)
