package app.article

internal class ArticleStateStore {

  private val articleStates = LinkedHashMap<String, ArticleState>()
  private val articleReferenceCounts = LinkedHashMap<String, Int>()

  fun getArticle(articleId: String): ArticleState? = articleStates[articleId]

  fun putArticle(articleState: ArticleState) {
    val articleId = articleState.articleId
    val oldState = articleStates.put(articleId, articleState)
    // Replacing an existing state keeps its reference count. Only the first put for an id sets it
    // to 1.
    if (oldState == null) {
      articleReferenceCounts[articleId] = 1
    }
  }

  fun getSuccess(articleId: String) = getArticle(articleId) as? ArticleState.Success

  fun isSingleReference(articleId: String) = articleReferenceCounts[articleId] == 1

  /**
   * Does nothing for an id not in the store. Returns the store so calls can be chained.
   */
  fun retain(articleId: String): ArticleStateStore {
    articleReferenceCounts[articleId]?.let { references ->
      articleReferenceCounts[articleId] = references + 1
    }

    return this
  }

  fun release(articleId: String) {
    val referenceCount = articleReferenceCounts[articleId]
    when {
      referenceCount == null -> {
        /* The article is not present in the store, so nothing to release */
      }
      // The last release drops both the state and its count, so getArticle then returns null.
      referenceCount == 1 -> {
        // Only one reference to this article, remove the reference count and the item from the map
        articleStates.remove(articleId)
        articleReferenceCounts.remove(articleId)
      }
      else -> {
        // Decrement the reference count if it's greater than 1
        articleReferenceCounts[articleId] = referenceCount - 1
      }
    }
  }
}
