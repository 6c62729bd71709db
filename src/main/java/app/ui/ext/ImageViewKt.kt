/*
 * Extension helpers for ImageView: one sets a tinted drawable resource, one shows an animated
 * vector that can restart itself each time it ends, one loads a URL through Glide into a
 * caller-given target, and one stops the animated vector the view currently holds and can hide the
 * view. The loop set up by loadAnimatedVector is registered on the drawable, and stopAnimation
 * acts only when the view's drawable is an AnimatedVectorDrawableCompat.
 */
package app.ui.ext

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.melvinia.beacon.ui.R

internal fun ImageView.setTintedDrawable(
    @DrawableRes drawableRes: Int,
    color: Int
) {
    // When the resource cannot be resolved to a drawable, the view keeps its current image.
    AppCompatResources.getDrawable(context, drawableRes)
        ?.let {
            it.applyTint(color)
            setImageDrawable(it)
        }
}

internal fun ImageView.loadAnimatedVector(
    @DrawableRes avdResId: Int,
    loopAnimation: Boolean
) {
    val animatedVectorDrawable = AnimatedVectorDrawableCompat.create(context, avdResId)
        ?.apply {
            if (loopAnimation) {
                val animated = this
                registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        // Posting defers the restart until after the end callback has returned.
                        post {
                            animated.start()
                        }
                    }
                })
            }
        }

    // If create returned null, this clears the image and nothing is started.
    setImageDrawable(animatedVectorDrawable)
    animatedVectorDrawable?.start()
}

internal fun ImageView.loadImage(imageUrl: String, target: DrawableImageViewTarget) {
    Glide
        .with(context)
        .load(imageUrl)
        .placeholder(R.color.hs_beacon_white)
        .dontAnimate()
        .apply(RequestOptions().centerCrop())
        .into(target)
}

internal fun ImageView.stopAnimation(shouldHide: Boolean) {
    (drawable as? AnimatedVectorDrawableCompat)
        ?.apply {
            callback = null
            stop()
        }

    if (shouldHide) {
        setGone()
    }
}
