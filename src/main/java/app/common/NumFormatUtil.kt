package app.common

import java.text.DecimalFormat

/**
 * Formats numbers by a DecimalFormat pattern ("0.00", ",###.#", ...).
 */
object NumFormatUtil {
    @JvmStatic
    fun format(value: Double, pattern: String): String = DecimalFormat(pattern).format(value)
}
