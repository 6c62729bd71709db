package settings

import app.article.ArticleStateStore

/**
 * The articles' settings over the articles viewed so far (their store, [viewedArticlesActions]).
 */
internal class ArticleSettingsRepository(val viewedArticlesActions: ArticleStateStore)
