package com.melvinia.beacon.internal.presentation.extensions

import androidx.core.text.HtmlCompat

/**
 * The HTML as styled text, each block element on its own paragraph.
 */
fun String.fromHtml(): CharSequence = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * The HTML as styled text, block elements separated by single line breaks.
 */
fun String.fromHtmlCompact(): CharSequence = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT)
