package kotlinx.android.synthetic.main.hs_beacon_article_details.view

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melvinia.beacon.internal.presentation.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView
import com.melvinia.beacon.internal.presentation.ui.article.ArticleWebView
import com.melvinia.beacon.internal.presentation.ui.article.rating.ArticleRatingView
import com.melvinia.beacon.ui.R

internal val View.articleErrorView: ErrorView get() = requireViewById(R.id.articleErrorView)
internal val View.articleClose: FloatingActionButton get() = requireViewById(R.id.articleClose)
internal val View.articleTitle: TextView get() = requireViewById(R.id.articleTitle)
internal val View.articleWebView: ArticleWebView get() = requireViewById(R.id.articleWebView)
internal val View.articleContainer: View get() = requireViewById(R.id.articleContainer)
internal val View.ratingView: ArticleRatingView get() = requireViewById(R.id.ratingView)
internal val View.articleLoadingView: BeaconLoadingView get() = requireViewById(R.id.articleLoadingView)
internal val View.articleCardView: CardView get() = requireViewById(R.id.articleCardView)
