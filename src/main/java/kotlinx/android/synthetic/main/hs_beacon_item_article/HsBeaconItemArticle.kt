package kotlinx.android.synthetic.main.hs_beacon_item_article

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal val LayoutContainer.articleBody: TextView get() = containerView!!.requireViewById(R.id.articleBody)
internal val LayoutContainer.articleContainer: View get() = containerView!!.requireViewById(R.id.articleContainer)
internal val LayoutContainer.articleLinkIcon: ImageView get() = containerView!!.requireViewById(R.id.articleLinkIcon)
internal val LayoutContainer.articleTitle: TextView get() = containerView!!.requireViewById(R.id.articleTitle)
