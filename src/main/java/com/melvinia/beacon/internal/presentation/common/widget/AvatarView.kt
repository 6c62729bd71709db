/*
 * Draws an avatar as text holding the person's initials. renderInitials takes the same path,
 * passing no image.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A person's avatar, shown by their initials.
 */
class AvatarView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun renderAvatarOrInitials(image: String?, initials: String?) {
        // A null value leaves the view showing no text.
        text = initials
    }

    fun renderInitials(initials: String?) {
        renderAvatarOrInitials(null, initials)
    }
}
