/*
 * Loads GIFs and still images into one ImageView through Glide, reporting progress through
 * ImageLoadListener. All four loaders share one set of fit-center, automatic disk cache options.
 * The URL variants reject blank addresses before any request is made, and a companion helper
 * fetches a circle-cropped bitmap synchronously.
 */
package app.attachments

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import timber.log.Timber

class ImageLoader(private val imageView: ImageView) {
  /**
   * Built once per loader, so every request from this instance uses the same fit and cache
   * settings.
   */
  private val options = RequestOptions()
    .fitCenter()
    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))

  // region {GIF}

  fun loadGifFromUri(
    uri: Uri,
    onSuccess: () -> Unit
  ) {
    // Only the success callback reaches the listener, so URI loads report neither start nor error.
    Glide.with(imageView.context)
      .asGif()
      .load(uri)
      .apply(options)
      .listener(
        ImageLoadListener(
          onSuccess
        )
      )
      .into(imageView)
  }

  fun loadGifFromUrl(
    url: String,
    onSuccess: () -> Unit,
    onError: (() -> Unit)? = null,
    onStart: (() -> Unit)? = null
  ) {
    // A blank address can't be loaded: it is reported as a failure and nothing is requested.
    if (url.isBlank()) {
      onError?.invoke()
      return
    }

    Glide.with(imageView.context)
      .asGif()
      .load(ImageUrl(url))
      .apply(options)
      .listener(
        ImageLoadListener(
          onSuccess,
          onError,
          onStart
        )
      )
      .into(imageView)
  }

  // endregion {GIF}

  // region {Image}

  fun loadImageFromUri(
    uri: Uri,
    onSuccess: () -> Unit
  ) {
    Glide.with(imageView.context)
      .load(uri)
      .apply(options)
      .listener(
        ImageLoadListener(
          onSuccess
        )
      )
      .into(imageView)
  }

  fun loadImageFromUrl(
    url: String,
    onSuccess: () -> Unit,
    onError: (() -> Unit)? = null,
    onStart: (() -> Unit)? = null
  ) {
    // A blank address can't be loaded: it is reported as a failure and nothing is requested.
    if (url.isBlank()) {
      onError?.invoke()
      return
    }

    Glide.with(imageView.context)
      .load(ImageUrl(url))
      .apply(options)
      .listener(
        ImageLoadListener(
          onSuccess,
          onError,
          onStart
        )
      )
      .into(imageView)
  }

  // endregion {Image}

  companion object {
    /**
     * submit().get() blocks until the image arrives, so this must run off the main thread. Any
     * failure is logged and returns null, as does a blank url.
     */
    fun downloadBitmap(
      context: Context,
      url: String
    ): Bitmap? =
      if (url.isBlank()) null
      else {
        try {
          Glide.with(context)
            .asBitmap()
            .load(url)
            .circleCrop()
            .submit().get()
        } catch (throwable: Throwable) {
          Timber.e(throwable, "Error downloading image with url: $url")
          null
        }
      }
  }
}
