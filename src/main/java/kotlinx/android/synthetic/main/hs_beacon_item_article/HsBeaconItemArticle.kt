/*
 * Extension properties for a help article list item, read through a LayoutContainer. A null
 * containerView throws NullPointerException before the lookup.
 */
package kotlinx.android.synthetic.main.hs_beacon_item_article

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal val LayoutContainer.articleBody: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.articleBody)
internal val LayoutContainer.articleContainer: View get() = ViewCompat.requireViewById(containerView!!, R.id.articleContainer)
/**
 * The link icon is a separate ImageView from the title and body text.
 */
internal val LayoutContainer.articleLinkIcon: ImageView get() = ViewCompat.requireViewById(containerView!!, R.id.articleLinkIcon)
internal val LayoutContainer.articleTitle: TextView get() = ViewCompat.requireViewById(containerView!!, R.id.articleTitle)
