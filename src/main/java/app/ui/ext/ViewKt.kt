/*
 * Extension helpers for views: dp and pixel conversion by the system display density, a darkness
 * test on an ARGB color, visibility and alpha shortcuts, keyboard show and hide, fade and
 * cross-fade animations, margins in dp, snackbars and a throttled click listener. The fades finish
 * by calling setGone or setInvisible, and show restores alpha to 1 so a view faded to 0 becomes
 * visible again.
 */
package app.ui.ext

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.inputmethod.InputMethodManager
import app.attachments.Throttler
import com.google.android.material.snackbar.Snackbar

internal fun Int.pxToDp(): Int {
    // Uses the system resources' density, not the view's context, and truncates toward zero: at
    // density 2.75, 27 px gives 9 dp.
    return (this / Resources.getSystem().displayMetrics.density).toInt()
}

internal fun Int.dpToPx(): Int {
    // Truncates too: 10 dp at density 2.75 is 27.5, giving 27 px.
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}

internal val Int.isDarkColor: Boolean
    get() {
        // The weighted sum is divided by 1000 and rounded. The weights add to 790, so the result
        // ranges from 0 to 201. Grey 128 gives 101, which is below 138, so the result is true.
        val rF = Color.red(this) * 219.0
        val gF = Color.green(this) * 522.0
        val bF = Color.blue(this) * 49.0
        return Math.rint((rF + gF + bF) / 1000.0) < 138.0
    }

internal fun View.setInvisible() {
    visibility = View.INVISIBLE
}

internal fun View.setGone() {
    visibility = View.GONE
}

internal fun View.resetAlpha() {
    alpha = 1f
}

internal fun View.show() {
    visibility = View.VISIBLE
    // Alpha is reset because fadeOut leaves views at 0.
    resetAlpha()
}

internal fun View.setVisibleOrGone(shouldShow: Boolean) {
    if (shouldShow) {
        show()
    } else {
        setGone()
    }
}

internal fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

internal fun View.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

internal fun View.fadeOut(
    duration: Long? = null,
    startDelay: Long = 0L,
    invisible: Boolean = false,
    onEnd: (() -> Unit)? = null
): ViewPropertyAnimator? {

    val animationDuration = duration ?: context.resources.getInteger(android.R
        .integer.config_shortAnimTime).toLong()

    // A gone view is not animated, onEnd is not called, and null is returned.
    if (visibility == View.GONE) {
        return null
    }

    alpha = 1f

    // Animator calls onAnimationEnd after onAnimationCancel when cancelled, so this flag keeps
    // onEnd and the visibility change to a single run.
    var ended = false

    fun run() {
        if (ended) return
        ended = true
        onEnd?.invoke()

        if (invisible) {
            setInvisible()
        } else {
            setGone()
        }
    }

    return animate()
        .setStartDelay(startDelay)
        .alpha(0f)
        .setDuration(animationDuration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                run()
            }

            override fun onAnimationCancel(animation: Animator) {
                run()
            }
        })
}

internal fun View.crossFade(hiding: View, invisible: Boolean, startDelay: Long) {
    val animationDuration: Long = context.resources.getInteger(android.R
        .integer.config_shortAnimTime).toLong()

    // This view starts transparent and visible so it can fade in while hiding fades out with the
    // same delay and duration.
    alpha = 0f
    visibility = View.VISIBLE

    animate()
        .alpha(1f)
        .setStartDelay(startDelay)
        .setDuration(animationDuration)
        .setListener(null)

    fun run() {
        if (invisible) {
            hiding.setInvisible()
        } else {
            hiding.setGone()
        }
    }

    // Once hiding's fade ends or is cancelled, it becomes invisible or gone as requested; its
    // alpha stays 0.
    hiding.animate()
        .alpha(0f)
        .setStartDelay(startDelay)
        .setDuration(animationDuration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                run()
            }

            override fun onAnimationCancel(animation: Animator) {
                run()
            }
        })
}

internal fun View.setMarginsDp(
    leftDp: Int? = null,
    topDp: Int? = null,
    rightDp: Int? = null,
    bottomDp: Int? = null
) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        // Null arguments leave that margin unchanged; views without margin layout params are not
        // touched.
        leftDp?.let { leftMargin = it.dpToPx() }
        topDp?.let { topMargin = it.dpToPx() }
        rightDp?.let { rightMargin = it.dpToPx() }
        bottomDp?.let { bottomMargin = it.dpToPx() }
    }
}

internal fun View.showSnackbar(
    message: String,
    length: Int = Snackbar.LENGTH_LONG
) {
    Snackbar.make(this, message, length).show()
}

internal fun View.fadeInWithTranslation(
    show: Boolean = true,
    duration: Long? = null,
    startDelay: Long = 0L,
    translationYInPx: Float = 0f
) {

    if (show) {
        val animationDuration = duration ?: context.resources.getInteger(android.R
                .integer.config_shortAnimTime).toLong()

        alpha = 0f
        visibility = View.VISIBLE

        // The view is first moved down by the offset and then animated back up by it: with 40 px
        // it starts 40 px lower and ends where it was.
        if (translationYInPx != 0f) {
            y += translationYInPx
        }

        animate()
            .alpha(1f)
            .setStartDelay(startDelay)
            .translationYBy(-translationYInPx)
            .setDuration(animationDuration)
            .setListener(null)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Ending or cancelling forces the view visible at full alpha.
                    show()
                }

                override fun onAnimationCancel(animation: Animator) {
                    show()
                }
            })

    } else {
        // Hiding is immediate, with no animation.
        setGone()
    }
}

internal fun View.setThrottledClickListener(throttleTime: Long = 1000L, action: (View) -> Unit) {
    // One Throttler is created per call and shared by every click on this listener.
    val throttler = Throttler(throttleTime)
    setOnClickListener {
        throttler.throttle {
            action(this)
        }
    }
}
