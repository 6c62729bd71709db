/*
 * Turns the API's two article kinds into display models. Both carry a url, so a caller can open
 * either one without knowing which kind it is.
 */
package com.melvinia.beacon.internal.domain.model

import com.melvinia.beacon.internal.core.model.ArticleApi

sealed class ArticleUI {
    abstract val url: String

    companion object {
        /**
         * A doc with a null preview gets an empty one.
         */
        fun fromApi(api: ArticleApi): ArticleUI = when (api) {
            is ArticleApi.ArticleDocPreview -> ArticleDocUI(api.id, api.name, api.preview ?: "", api.url)
            is ArticleApi.ArticleLink -> ArticleLinkUI(api.text, api.url)
        }
    }
}

data class ArticleDocUI(val id: String, val title: String, val preview: String, override val url: String) : ArticleUI()

data class ArticleLinkUI(val title: String, override val url: String) : ArticleUI()
