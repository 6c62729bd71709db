/*
 * Builds the complete HTML page for an article. The page links a bundled stylesheet and places the
 * article body in a styled container, followed by a related-articles section of link cards when
 * there are any. Before insertion, the body's protocol-relative image and media sources are
 * rewritten to https.
 */
package app.article

import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.presentation.extensions.cleanUpPreview

internal class ArticleHtmlRenderer {

  companion object {
    /**
     * Points to the raw resource hs_beacon_article.css through the android_res file URL.
     */
    private const val HS_BEACON_CSS_FILE = "file:///android_res/raw/hs_beacon_article.css"
  }

  private fun replaceProtocolRelativeUrls(articleText: String) =
    // Prefix src attributes that start with "//" with https:
    articleText.replace("src=\"//", "src=\"https://")

  private fun buildRelatedArticlesHtml(
    relatedArticles: List<ArticleApi.ArticleDocPreview>,
    relatedArticlesTitle: String
  ): String {
    // An empty list returns an empty string, so no section title is shown.
    if (relatedArticles.isNotEmpty()) {
      // Each card links to the article's url and shows its name and cleaned preview, or an empty
      // description when the preview is null.
      val relatedArticlesList = relatedArticles.joinToString(separator = "") {
        """
            <a href="${it.url}" class="c-RelatedArticles__card">
                <div class="c-RelatedArticles__card-title">${it.name}</div>
                <div class="c-RelatedArticles__card-desc">${it.preview?.cleanUpPreview() ?: ""}</div>
              </a>
        """
      }
      return """
            <div class="c-RelatedArticles">
                <div class="c-RelatedArticles__content">
                <div class="c-RelatedArticles__title">$relatedArticlesTitle</div>
                    $relatedArticlesList
                </div>
            </div>
        """
    }

    return ""
  }

  fun renderArticleHtml(articleApi: ArticleDetailsApi, relatedArticlesTitle: String): String {
    return """<!doctype html>
            <html>
            <head>
            <meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0'>
            <link rel='stylesheet' type='text/css' href='$HS_BEACON_CSS_FILE'>
            </head>
            <body>
                <div class="c-article-container">
                    <article id="fullArticle">${replaceProtocolRelativeUrls(articleApi.text)}</article>
            </div>
            ${buildRelatedArticlesHtml(articleApi.related, relatedArticlesTitle)}
            </body>
            </html>"""
  }
}
