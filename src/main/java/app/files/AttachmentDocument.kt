package app.files

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

/**
 * A file the user picked: a content Uri or a plain file.
 */
class AttachmentDocument private constructor(
    private val context: Context?,
    private val uri: Uri,
    private val file: File?
) {
    val name: String?
        get() = file?.name ?: context!!.contentResolver.query(uri, null, null, null, null)?.use {
            if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) else null
        }

    val type: String
        get() = (if (file == null) context!!.contentResolver.getType(uri) else null)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(name?.substringAfterLast('.', "")) ?: "application/octet-stream"

    fun length(): Long = file?.length() ?: context!!.contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize } ?: 0

    fun canRead(): Boolean = file?.canRead() ?: true

    fun copyTo(target: File) {
        val input = file?.inputStream() ?: context!!.contentResolver.openInputStream(uri)!!
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
    }

    companion object {
        fun fromSingleUri(context: Context, uri: Uri) = AttachmentDocument(context, uri, null)
        fun fromFile(file: File) = AttachmentDocument(null, Uri.fromFile(file), file)
    }
}
