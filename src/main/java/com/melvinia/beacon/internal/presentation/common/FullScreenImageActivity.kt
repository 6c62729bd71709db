/*
 * Shows one image attachment full screen from a URL carried in the launching intent, and lets the
 * user download it from the toolbar menu. onCreate sets the layout, toolbar and transition name,
 * then picks a GIF or still-image view from the URL's extension and loads into it; loader
 * callbacks toggle the loading indicator or show an error snackbar. A download goes from the menu
 * item through the permission check, and possibly a permission request and its result, to
 * startDownload, which reports success through a snackbar. Every step reads the URL again from the
 * intent extra that createIntent stored.
 */
package com.melvinia.beacon.internal.presentation.common

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import attachments.HelpBotTypingUseCase
import app.attachments.ImageLoader
import app.attachments.StringResolver
import app.ui.ext.showSnackbar
import app.ui.ext.setGone
import app.ui.ext.show
import beacon.koin.BeaconKoinComponents
import com.melvinia.beacon.internal.presentation.extensions.imageUrlExtension
import com.melvinia.beacon.internal.presentation.extensions.isGif
import com.melvinia.beacon.ui.R
import kotlinx.android.synthetic.main.hs_beacon_activity_full_screen_image.*
import org.koin.core.component.inject

internal class FullScreenImageActivity : AppCompatActivity(), BeaconKoinComponents {

    private val presenter: StringResolver by inject()
    private val imageLoader: HelpBotTypingUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first because the following setup steps use synthetic references
        // (toolbar, attachmentImage) that resolve against it.
        setContentView(R.layout.hs_beacon_activity_full_screen_image)
        setupToolbar()
        setupTransitionName()
        loadAttachment()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_full_screen_image, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Home is the Up arrow enabled in setupToolbar, so it acts like a back press.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.menuDownloadFile -> {
                checkPermissionAndDownload()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            title = ""
        }
    }

    private fun setupTransitionName() {
        // Only the still-image view gets this name, so only it can pair with a shared-element view
        // of the same name.
        ViewCompat.setTransitionName(attachmentImage, "VIEW_FULL_SCREEN_IMAGE_NAME")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            WRITE_EXTERNAL_STORAGE_REQUEST_CODE -> {
                // Only the first result is checked because the request sends a single permission;
                // an empty array or a denial falls through to super and no download starts.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startDownload()
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                }
            }
        }
    }

    private fun checkPermissionAndDownload() {
        // The image goes to the app's own cache; storage permission is only asked for where
        // Android still grants it (before Android 10).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                WRITE_EXTERNAL_STORAGE_REQUEST_CODE
            )
        } else {
            // The permission is already held or not needed, so the download starts without a
            // prompt.
            startDownload()
        }
    }

    private fun startDownload() {
        // onImageDownloaded is handed over as the callback that shows the success snackbar.
        imageLoader.downloadImage(
            getImageUrl(),
            ::onImageDownloaded
        )
    }

    private fun loadAttachment() {
        // The extension may be null; a null extension, or one isGif rejects, takes the still-image
        // path.
        val key = getImageUrl().imageUrlExtension()
        if (key?.isGif() == true) {
            showGif()
        } else {
            showImage()
        }
    }

    private fun showGif() {
        // Visibility is switched before loading so only the view being filled is on screen.
        showGifView()
        // The lambdas show and hide loadingIndicator around the load, and failures go to
        // onErrorLoadingImage.
        ImageLoader(attachmentGif).loadGifFromUrl(
            getImageUrl(),
            { loadingIndicator.setGone() },
            ::onErrorLoadingImage,
            { loadingIndicator.show() }
        )
    }

    private fun showImage() {
        showImageView()
        ImageLoader(attachmentImage).loadImageFromUrl(
            getImageUrl(),
            { loadingIndicator.setGone() },
            ::onErrorLoadingImage,
            { loadingIndicator.show() }
        )
    }

    private fun onErrorLoadingImage() {
        // The content root anchors the snackbar, and the indicator is hidden because loading has
        // ended.
        findViewById<View>(android.R.id.content).showSnackbar(presenter.imageDownloadFailedText())
        loadingIndicator.setGone()
    }

    private fun onImageDownloaded() {
        findViewById<View>(android.R.id.content).showSnackbar(presenter.imageDownloadedText())
    }

    private fun showGifView() {
        attachmentImage.setGone()
        attachmentGif.show()
    }

    private fun showImageView() {
        attachmentImage.show()
        attachmentGif.setGone()
    }

    /**
     * A missing extra yields an empty string rather than null.
     */
    private fun getImageUrl() = intent.getStringExtra(URL_KEY) ?: ""

    companion object Launcher {
        private const val URL_KEY = "URL_KEY"
        private const val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1001

        /**
         * Launching through this function stores the URL under URL_KEY, which getImageUrl reads
         * back.
         */
        fun createIntent(context: Context, url: String): Intent {
            return Intent(context, FullScreenImageActivity::class.java)
                .putExtra(URL_KEY, url)
        }
    }
}
