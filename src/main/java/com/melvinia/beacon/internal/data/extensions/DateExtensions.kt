package com.melvinia.beacon.internal.data.extensions

import java.time.Duration
import java.time.Instant

data class DateLabels(val justNow: String, val minutesAgo: String, val hoursAgo: String, val daysAgo: String)

/**
 * An ISO-8601 instant as the time since it: just now, or minutes, hours or days ago.
 */
fun String.relativeTime(labels: DateLabels): String {
    val minutes = Duration.between(Instant.parse(this), Instant.now()).toMinutes()
    return when {
        minutes < 1 -> labels.justNow
        minutes < 60 -> labels.minutesAgo.format(minutes)
        minutes < 1440 -> labels.hoursAgo.format(minutes / 60)
        else -> labels.daysAgo.format(minutes / 1440)
    }
}
