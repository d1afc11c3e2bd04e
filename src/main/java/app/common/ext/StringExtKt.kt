package app.common.ext

import android.graphics.Color
import android.os.Build
import android.widget.Toast
import androidx.annotation.RequiresApi
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val TAG = "StringExt"

/**
 * 按pattern格式化日期
 *
 * @param pattern
 */
@JvmOverloads
fun Date?.formatDate(pattern: String) = this?.let { SimpleDateFormat(pattern,Locale.CHINA).format(it) }.orEmpty()


/**
 * 坐标转换 参数：String 类型
 * 传入：【113.331551,37.118298】
 * 传出：【37.118298,113.331551】
 */
fun String?.swapCommaSeparated(): String {
    var result = ""
    if (!this.isNullOrEmpty()) {
        // Only the first two parts are swapped, so "a,b,c" becomes "b,a" and the rest is dropped.
        // Null or empty input gives "".
        val s = split(",")
        result = if (s.size < 2) {
            this
        } else {
            s[1] + "," + s[0]
        }
    }
    return result
}

//去小数点后面多余的0
fun String?.trimTrailingZeros(): String {
    var newString = this
    // Trims only when a dot exists past index 0. For example "1.500" becomes "1.5", "2.0" becomes
    // "2", and "100" and ".50" stay unchanged.
    if (this?.isBlank() == true) {
        newString = ""
    } else if (this != null && this.indexOf(".") > 0) {
        //正则表达
        //0+?$	去掉多余的0
        //[.]$	如最后一位是.则去掉
        newString = this.replace("""0+?$""".toRegex(), "").replace("""[.]$""".toRegex(), "")
    }
    return newString.orEmpty()
}

/**
 * 字符串 转日期
 *
 * @param format yyyy-MM-dd HH:mm or HH:mm or yyyy-MM-dd
 * @param locale Locale.US or Locale.CHINA
 * @param defaultValue  默认当前时间
 * @return
 */
@RequiresApi(Build.VERSION_CODES.KITKAT)
@JvmOverloads
fun String?.parseDate(
		format: String, locale: Locale = Locale.CHINA, defaultValue: Long = System.currentTimeMillis()
): Date {
	return if (isNullOrBlank()) {
		Date(defaultValue)
	} else {
		try {
			// Blank input, a null result or a parse failure all give defaultValue, which defaults
			// to the time of the call.
			SimpleDateFormat(format, locale).parse(this) ?: Date(defaultValue)
		} catch (ignore: Exception) {
			Date(defaultValue)
		}
	}
}


/**
 * 字符串日期转换
 *
 * @param newFormat yyyy-MM-dd HH
 * @param oldFormat yyyy-MM-dd HH:mm or HH:mm
 * @return
 */
@RequiresApi(Build.VERSION_CODES.KITKAT)
@JvmOverloads
fun String?.reformatDate(newFormat: String, oldFormat: String = "yyyy-MM-dd"): String? {
	var newDate: String? = ""
	try {
		val d = SimpleDateFormat(oldFormat, Locale.CHINA)
		// Any failure, including a null receiver, returns "" and not null.
		newDate = SimpleDateFormat(newFormat, Locale.CHINA).format(d.parse(this))
	} catch (ignore: Exception) {
	}
	return newDate
}

/**
 * 判断String 是否为null 或空
 *
 * @return true 不为null且不为 ""; false 相反
 */
fun String?.isNotNullOrEmpty() = !isNullOrEmpty()

/**
 * 解析颜色字符串，缺少#时自动补上，解析失败返回默认颜色
 */
@JvmOverloads
fun String?.parseColor(defColorInt: Int = Color.TRANSPARENT): Int {
	var colorInt = defColorInt;
	if (!isNullOrBlank()) {
		try {
			var hexString = trim()
			// Adds the "#" that Color.parseColor requires, so "FF0000" is parsed as "#FF0000".
			if (!hexString.startsWith("#")) {
				hexString = "#$hexString"
			}
			colorInt = Color.parseColor(hexString)
		} catch (ignore: Exception) {
		}
	}
	return colorInt
}

@Suppress("UNCHECKED_CAST")
@JvmOverloads
fun <T : Number> String?.parseNumber(defNumber: T = 0 as T): T {
	var num = defNumber
	if (!isNullOrBlank()) {
		try {
			// Uses the default-locale format, so separators follow the device. Parsing reads from
			// the start and may stop early, e.g. "12abc" gives 12. The parse gives a Long or a
			// Double, which is converted to the default's type.
			val parsed = NumberFormat.getInstance().parse(this)
			num = when (defNumber) {
				is Int -> parsed.toInt()
				is Long -> parsed.toLong()
				is Float -> parsed.toFloat()
				is Double -> parsed.toDouble()
				else -> parsed
			} as T
		} catch (ignore: Exception) {
		}
	}
	return num

}



/**
 * 快捷toast
 *
 * @param duration 显示时长，非 Toast.LENGTH_SHORT 时按 Toast.LENGTH_LONG 显示
 * @return 为null或空白时返回 ""
 */
@JvmOverloads
fun String?.showToast(duration: Int = Toast.LENGTH_SHORT): String {
	return if (isNullOrBlank()) {
		""
	} else {
		// Any value other than LENGTH_SHORT is shown as LENGTH_LONG.
		if (duration != Toast.LENGTH_SHORT) {
			Toast.makeText(appContext, this, Toast.LENGTH_LONG).show()
		} else {
			Toast.makeText(appContext, this, Toast.LENGTH_SHORT).show()
		}
		this
	}
}


/**
 * 去掉字符串中的空格
 *
 * @return
 */
fun String?.removeSpaces(): String {
	// Removes only ' ' characters; tabs and newlines remain.
	return if (this.isNullOrBlank()) {
		""
	} else this.replace(" ", "")
}

/**
 *  判断当前字符串中是否包含 s
 * @param s
 * @return
 */
fun String?.contains(s: String?): Boolean {
	// A blank s gives false, unlike the standard contains, where "" is always found.
	return if (this.isNullOrBlank() || s.isNullOrBlank()) {
		false
	} else this.contains(s, ignoreCase = false)
}

/**
 * 时间转为毫秒
 *
 * @param format 时间格式
 * @param defaultValue 失败默认时间
 * @return
 */
@RequiresApi(Build.VERSION_CODES.KITKAT)
@JvmOverloads
fun String?.parseDateMillis(
		format: String, locale: Locale = Locale.CHINA, defaultValue: Long = System.currentTimeMillis()
): Long {
	return parseDate(format, locale, defaultValue).time
}
