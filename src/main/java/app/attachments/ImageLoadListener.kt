/*
 * Adapts Glide's request callbacks to plain lambdas. onStart runs once, when the listener is
 * constructed, not when loading begins. onSuccess runs when a resource is ready, and onError, if
 * given, runs on failure.
 */
package app.attachments

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener<T>(
    private val onSuccess: () -> Unit,
    private val onError: (() -> Unit)? = null,
    onStart: (() -> Unit)? = null
) : RequestListener<T> {

    init {
        onStart?.invoke()
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<T>?,
        isFirstResource: Boolean
    ): Boolean {
        onError?.invoke()
        // Returning false, here and in onResourceReady, lets Glide continue its normal handling of
        // the target.
        return false
    }

    override fun onResourceReady(
        resource: T?,
        model: Any?,
        target: Target<T>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        onSuccess()
        return false
    }
}
