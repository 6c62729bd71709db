/*
 * Renders the article to HTML through the injected renderer, with the related-articles heading
 * from the string resolver, and loads it; each load installs a fresh client that reports loading
 * through the caller's callback.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.article.ArticleHtmlRenderer
import app.attachments.StringResolver
import beacon.koin.BeaconKoinComponents
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import org.koin.core.component.inject

/**
 * Shows an article's body; its links go to the caller instead of loading here.
 */
internal class ArticleWebView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs), BeaconKoinComponents {

    private val renderer: ArticleHtmlRenderer by inject()
    private val stringResolver: StringResolver by inject()

    /**
     * One true is reported before loading and one false from onPageFinished; returning true from
     * shouldOverrideUrlLoading keeps the WebView itself from navigating.
     */
    fun loadArticle(details: ArticleDetailsApi, onLinkClick: (String) -> Unit, onLoading: (Boolean) -> Unit) {
        onLoading(true)
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) = onLoading(false)

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                onLinkClick(request.url.toString())
                return true
            }
        }
        val html = renderer.renderArticleHtml(details, stringResolver.relatedArticlesTitle)
        loadDataWithBaseURL("file:///android_res/", html, "text/html", "utf-8", null)
    }
}
