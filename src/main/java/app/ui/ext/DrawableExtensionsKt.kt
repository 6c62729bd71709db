/*
 * Tints a drawable with SRC_ATOP, so its drawn pixels take the given color while keeping their own
 * alpha.
 */
package app.ui.ext

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

internal fun Drawable.applyTint(@ColorInt color: Int) {
  colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
    color,
    BlendModeCompat.SRC_ATOP
  )
}
