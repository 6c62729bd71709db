/*
 * Ways the article screen can finish; a rating close also names the home tab to select.
 */
package app.article

import app.beacon.ui.HomeTab
import app.screen.ScreenResult

internal sealed class ArticleScreenResult : ScreenResult {
  object Dismissed : ArticleScreenResult()
  data class CloseScreenWithRatingResult(val selectedTab: HomeTab) : ArticleScreenResult()
  object Cancelled : ArticleScreenResult()
}
