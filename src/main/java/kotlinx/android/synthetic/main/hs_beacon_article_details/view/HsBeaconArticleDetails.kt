/*
 * Extension properties that find the article details views below whatever View they are read on.
 * Each getter calls ViewCompat.requireViewById on its receiver at every access and caches nothing.
 * So the receiver must be the inflated article layout or one of its parents, since the search
 * covers only that view and its descendants. An id missing from that tree throws
 * IllegalArgumentException instead of yielding null.
 */
package kotlinx.android.synthetic.main.hs_beacon_article_details.view

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melvinia.beacon.internal.presentation.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView
import com.melvinia.beacon.internal.presentation.ui.article.ArticleWebView
import com.melvinia.beacon.internal.presentation.ui.article.rating.ArticleRatingView
import com.melvinia.beacon.ui.R

internal val View.articleErrorView: ErrorView get() = ViewCompat.requireViewById(this, R.id.articleErrorView)
internal val View.articleClose: FloatingActionButton get() = ViewCompat.requireViewById(this, R.id.articleClose)
internal val View.articleTitle: TextView get() = ViewCompat.requireViewById(this, R.id.articleTitle)
/**
 * Reading this property repeats the tree search each time, so code that touches the web view often
 * pays for a lookup on every read.
 */
internal val View.articleWebView: ArticleWebView get() = ViewCompat.requireViewById(this, R.id.articleWebView)
internal val View.articleContainer: View get() = ViewCompat.requireViewById(this, R.id.articleContainer)
internal val View.ratingView: ArticleRatingView get() = ViewCompat.requireViewById(this, R.id.ratingView)
internal val View.articleLoadingView: BeaconLoadingView get() = ViewCompat.requireViewById(this, R.id.articleLoadingView)
internal val View.articleCardView: CardView get() = ViewCompat.requireViewById(this, R.id.articleCardView)
