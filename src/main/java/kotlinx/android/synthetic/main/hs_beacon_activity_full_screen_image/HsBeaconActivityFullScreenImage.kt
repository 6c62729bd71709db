/*
 * Extension properties that fetch the full-screen image screen's views straight from the activity.
 * Each read calls ActivityCompat.requireViewById again, and an absent id throws
 * IllegalArgumentException rather than returning null.
 */
package kotlinx.android.synthetic.main.hs_beacon_activity_full_screen_image

import android.app.Activity
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.melvinia.beacon.ui.R

internal val Activity.attachmentGif: ImageView get() = ActivityCompat.requireViewById(this, R.id.attachmentGif)
internal val Activity.attachmentImage: ImageView get() = ActivityCompat.requireViewById(this, R.id.attachmentImage)
internal val Activity.loadingIndicator: ProgressBar get() = ActivityCompat.requireViewById(this, R.id.loadingIndicator)
internal val Activity.toolbar: Toolbar get() = ActivityCompat.requireViewById(this, R.id.toolbar)
