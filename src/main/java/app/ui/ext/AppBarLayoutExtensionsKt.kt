/*
 * Collapse or expand the app bar, both animated.
 */
package app.ui.ext

import com.google.android.material.appbar.AppBarLayout

internal fun AppBarLayout.collapse() = setExpanded(false, true)

internal fun AppBarLayout.expand() = setExpanded(true, true)
