package app.ui.ext

import android.view.Menu

/**
 * Apply a color tint to all menu icons
 *
 * @param color The color to apply to the icons
 */
internal fun Menu.tintMenuIcons(color: Int) {
    (0 until size())
        .mapNotNull { i -> getItem(i).icon }
        .forEach { icon ->
            icon.mutate()
            // mutate() runs first so the tint stays on this icon and does not reach other users of
            // the same drawable state.
            icon.applyTint(color)
        }
}
