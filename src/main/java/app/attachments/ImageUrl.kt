package app.attachments

import com.bumptech.glide.load.model.GlideUrl

/**
 * An image's web address as Glide's model: Glide fetches it over HTTP and caches it under the address.
 */
class ImageUrl(url: String) : GlideUrl(url)
