/*
 * Applies a ColorScheme to common widgets. primaryColor drives backgrounds, tints and accents, and
 * textColor drives text and icons drawn on top of it. Disabled buttons take fixed colors from
 * resources instead of the scheme.
 */
package app.ui.ext

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EdgeEffect
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.attachments.ColorScheme
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.melvinia.beacon.ui.R

internal fun View.applyBackgroundColor(beaconColors: ColorScheme) {
  setBackgroundColor(beaconColors.primaryColor)
}

internal fun ViewGroup.applyBackgroundColor(beaconColors: ColorScheme) {
  setBackgroundColor(beaconColors.primaryColor)
}

internal fun Button.applyButtonColors(beaconColors: ColorScheme) {
  val colorEnabled = listOf(android.R.attr.state_enabled)
  // A negated state attribute means not enabled. The enabled entry is listed first because
  // ColorStateList uses the first state set that matches.
  val colorDisabled = listOf(-android.R.attr.state_enabled)

  val textColorStates = arrayOf(colorEnabled.toIntArray(), colorDisabled.toIntArray())
  val textColors = intArrayOf(
    beaconColors.textColor,
    ContextCompat.getColor(context, R.color.hs_beacon_button_disabled_text)
  )

  val colorStates = arrayOf(colorEnabled.toIntArray(), colorDisabled.toIntArray())
  val colors = intArrayOf(
    beaconColors.primaryColor,
    ContextCompat.getColor(context, R.color.hs_beacon_button_disabled_bg)
  )

  setTextColor(ColorStateList(textColorStates, textColors))
  backgroundTintList = ColorStateList(colorStates, colors)

  // Only MaterialButton has an icon tint; plain buttons skip this step.
  if (this is MaterialButton) {
    val iconTintColor = ColorStateList.valueOf(beaconColors.textColor)
    iconTint = iconTintColor
  }
}

internal fun ImageView.applyImageTint(
  beaconColors: ColorScheme,
  luminanceAware: Boolean = false
) {
  // In luminance-aware mode the icon takes the text color over a background tinted with the
  // primary color, matching the buttons; otherwise the icon itself takes the primary color. The
  // background must be non-null for this branch.
  if (luminanceAware) {
    val tintList = ColorStateList.valueOf(beaconColors.textColor)
    ImageViewCompat.setImageTintList(this, tintList)

    background.applyTint(color = beaconColors.primaryColor)
  } else {
    val tintList = ColorStateList.valueOf(beaconColors.primaryColor)
    ImageViewCompat.setImageTintList(this, tintList)
  }
}

internal fun ProgressBar.applyProgressTint(beaconColors: ColorScheme) {
  val tintList = ColorStateList.valueOf(beaconColors.primaryColor)
  indeterminateTintList = tintList
}

internal fun TextView.applyTextColor(beaconColors: ColorScheme) {
  setTextColor(beaconColors.textColor)
}

internal fun RecyclerView.applyEdgeEffectColor(beaconColors: ColorScheme) {
  // RecyclerView asks the factory for a new EdgeEffect per direction, so each overscroll glow gets
  // the primary color.
  edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
      return EdgeEffect(view.context).apply {
        color = beaconColors.primaryColor
      }
    }
  }
}

internal fun TabLayout.applyTabColors(beaconColors: ColorScheme) {
  setSelectedTabIndicatorColor(beaconColors.textColor)
  setBackgroundColor(beaconColors.primaryColor)
  // Unselected tabs use the text color at alpha 180 of 255, roughly 71% opacity; the selected tab
  // uses it fully opaque.
  setTabTextColors(ColorUtils.setAlphaComponent(beaconColors.textColor, 180), beaconColors.textColor)
}

internal fun TextView.applyDimmedTextColor(beaconColors: ColorScheme) {
  // Uses the same alpha of 180 as unselected tabs.
  setTextColor(ColorUtils.setAlphaComponent(beaconColors.textColor, 180))
}
