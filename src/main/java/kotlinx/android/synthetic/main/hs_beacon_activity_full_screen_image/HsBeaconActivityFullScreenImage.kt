package kotlinx.android.synthetic.main.hs_beacon_activity_full_screen_image

import android.app.Activity
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.melvinia.beacon.ui.R

internal val Activity.attachmentGif: ImageView get() = requireViewById(R.id.attachmentGif)
internal val Activity.attachmentImage: ImageView get() = requireViewById(R.id.attachmentImage)
internal val Activity.loadingIndicator: ProgressBar get() = requireViewById(R.id.loadingIndicator)
internal val Activity.toolbar: Toolbar get() = requireViewById(R.id.toolbar)
