package com.melvinia.beacon.internal.presentation.common.widget

import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView

/**
 * Images in a message's HTML: none are fetched here, so the text shows without them.
 */
class GlideImageGetter(private val textView: TextView) : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable? = null
}
