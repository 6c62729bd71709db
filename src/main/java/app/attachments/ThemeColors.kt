/*
 * Holds a primary color and derives from it a darker variant and a text color that suits it. Every
 * write to primaryColor recomputes both derived values, which is why they have private setters. At
 * construction the primary color comes from the datastore's config when that config is valid;
 * otherwise it comes from the default color resource.
 */
package app.attachments

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.presentation.extensions.parseColor
import com.melvinia.beacon.ui.R
import app.ui.ext.isDarkColor

class ThemeColors(context: Context, datastore: BeaconDatastore) : ColorScheme {
    override var primaryColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            darkPrimaryColor = value.darkenColor()
            textColor = value.textColorFor()
        }

    override var darkPrimaryColor: Int = Color.TRANSPARENT
        private set

    override var textColor: Int = Color.TRANSPARENT
        private set

    /**
     * Property initializers and init blocks run in declaration order. These two must be declared
     * above init, because the primaryColor setter called there reads them through textColorFor.
     */
    private val darkTextColor = ContextCompat.getColor(context, R.color.hs_beacon_toolbar_text_dark)
    private val lightTextColor = ContextCompat.getColor(context, R.color.hs_beacon_toolbar_text_light)

    init {
        val configWithOverrides = datastore.configWithOverrides
        primaryColor = if (configWithOverrides.isValid()) {
            configWithOverrides.display.color.parseColor()
        } else {
            ContextCompat.getColor(context, R.color.hs_beacon_default_color_primary)
        }
    }

    private fun Int.textColorFor() = if (isDarkColor) darkTextColor else lightTextColor

    /**
     * Subtracts 30 from each RGB channel, floors the result at 0 and keeps alpha; for example, red
     * 20 becomes 0 and red 200 becomes 170.
     */
    private fun Int.darkenColor() = Color.argb(
        Color.alpha(this),
        (Color.red(this) - 30).takeIf { it > 0 } ?: 0,
        (Color.green(this) - 30).takeIf { it > 0 } ?: 0,
        (Color.blue(this) - 30).takeIf { it >= 0 } ?: 0
    )
}
