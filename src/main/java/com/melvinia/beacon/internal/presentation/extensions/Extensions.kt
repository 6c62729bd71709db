package com.melvinia.beacon.internal.presentation.extensions

import android.graphics.Color
import android.net.Uri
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
