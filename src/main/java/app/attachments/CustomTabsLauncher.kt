/*
 * Opens URLs in a Custom Tab whose toolbar uses the scheme's primary color. The intent is built
 * once, when the object is constructed, and launch reuses it for every URL. Because of this, a
 * later change to primaryColor does not reach tabs opened by this launcher.
 */
package app.attachments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

class CustomTabsLauncher(private val context: Context, private val beaconColors: ColorScheme) {

    private var customTabsIntent = buildCustomTabsIntent()

    private fun buildCustomTabsIntent(): CustomTabsIntent {
        val customTabsColorScheme = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(beaconColors.primaryColor)
            .build()
        val customIntent = CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(customTabsColorScheme)
            .build()
        customIntent.intent.apply {
            // The assignment replaces any existing flags. NEW_TASK is needed to start an activity
            // from a context that is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Reports this app as the referrer of the opened page
                val uri = Uri.parse("android-app://${context.packageName}")
                putExtra(Intent.EXTRA_REFERRER, uri)
            }
        }
        return customIntent
    }

    fun launch(url: String) {
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }
}
