package com.melvinia.beacon.internal.presentation.extensions

import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.util.Linkify
import android.widget.TextView
import app.files.AttachmentDocument

private val validExtensions = setOf("jpg", "jpeg", "png", "gif", "pdf", "txt", "doc", "docx", "xls", "xlsx", "zip")

fun AttachmentDocument.extension(): String = name?.substringAfterLast('.', "")?.lowercase() ?: ""

val AttachmentDocument.isValidExtension: Boolean get() = extension() in validExtensions

fun AttachmentDocument.nameWithExtension(): String = name ?: "attachment.${extension()}"

val Uri.isContentScheme: Boolean get() = scheme == "content"

fun String.parseColor(): Int = Color.parseColor(this)

/**
 * A preview as plain text: no tags, no runs of white space.
 */
fun String.cleanUpPreview(): String = replace(Regex("<[^>]*>"), "").replace(Regex("\\s+"), " ").trim()

fun String.bindPreviewText(textView: TextView) {
    textView.text = cleanUpPreview()
}

/**
 * The extension of the file a URL or file name points at, lower case and without query or
 * fragment ("https://x/a/photo.GIF?s=1" gives "gif"), or null when its last segment has none.
 */
fun String.imageUrlExtension(): String? {
    val lastSegment = substringBefore('#').substringBefore('?').substringAfterLast('/')
    val extension = lastSegment.substringAfterLast('.', "")
    return extension.lowercase().ifEmpty { null }
}

/** Whether this file extension is a GIF's. */
fun String.isGif(): Boolean = equals("gif", ignoreCase = true)

/**
 * The text as typed, with its web addresses, email addresses and phone numbers made into links;
 * it is not read as HTML, so tags stay visible as written. A null text gives an empty one.
 */
fun String?.linkifyWithoutFromHtml(): Spannable {
    val spannable = SpannableString(this.orEmpty())
    Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
    return spannable
}

/**
 * A name's initials: the first letters of its first and last words, in capitals ("anna maria
 * smith" gives "AS", "Anna" gives "A", a blank name "").
 */
fun String.initials(): String {
    val words = trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    val firstAndLast = if (words.size > 1) listOf(words.first(), words.last()) else words
    return firstAndLast.joinToString("") { it.first().uppercase() }
}
