/*
 * A progress bar with nothing added to the platform's; it has the constructor pair that layout
 * inflation calls.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class BeaconLoadingView(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs)
