/*
 * Formats a byte count in 1024-based units: 1536 gives digitsGroup 1 and 1536 / 1024 = 1.5, so
 * "1.5 kB". Sizes of zero or less give "0".
 */
package app.format

import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

internal object ByteFormatter {

    private val UNITS = arrayOf("B", "kB", "MB", "GB", "TB")

    fun formatBytes(size: Long): String {
        if (size <= 0) return "0"

        val digitsGroup = (log10(size.toDouble()) / log10(1024.0)).toInt()

        return DecimalFormat("#,##0.#")
            .format(size / 1024.0.pow(digitsGroup)) + " " + UNITS[digitsGroup]
    }
}
