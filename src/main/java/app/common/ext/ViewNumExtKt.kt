package app.common.ext

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import app.common.NumFormatUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// 浮点比较的误差范围
const val EPSILON = 1e-6f

// dp 到 px 的扩展方法
val Number.dp: Int
    get() = this.toPx()

// dp 到 px 的扩展方法（返回Float类型）
val Number.dpF: Float
    get() = this.toPxF()

// px 到 dp 的扩展方法
val Number.toDp: Int
    get() = this.toDpF.toInt()


// px 到 dp 的扩展方法（返回Float类型）
val Number.toDpF: Float
    get() {
        val displayMetrics = res.displayMetrics
        // Divides by densityDpi over 160, e.g. 90 px at 320 dpi gives 90 * 160 / 320 = 45 dp. toDp
        // then truncates the result.
        return this.toFloat() * DisplayMetrics.DENSITY_DEFAULT / displayMetrics.densityDpi
    }

// Number类型转换为px的扩展方法
fun Number.toPx(): Int = this.toPxF().toInt()

// Number类型转换为px的扩展方法（返回Float类型）
fun Number.toPxF(): Float {
    // Multiplies by the display density, e.g. 10 at density 2.0 gives 20f. toPx truncates rather
    // than rounds, so 0.5 at density 1.5 gives 0.75 and then 0.
    return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(),
            res.displayMetrics
    )
}

/**
 * 格式化数字 传入格式化规则;
 * ",###.#" 保留一位小数,会四舍五入,超出部分不显示
 * "0.##"; 保留两位小数,会四舍五入,超出部分不显示
 * "0.###";保留三位小数
 * "0.00";保留2位小数，不足补零
 */
fun Number.format(pattern: String): String {
    return NumFormatUtil.format(this.toDouble(), pattern)
}

/**
 * 尝试获取String对应的引用
 *
 * @param resId string资源id
 */
@JvmOverloads
fun getString(@StringRes resId: Int?, vararg args: Any): String =
        resId?.let {
            // With no args the plain lookup is used, so the text is returned as stored and a
            // literal % is not read as a format sign. A null resId yields "".
            if (args.isEmpty()) {
                appContext.getString(resId)
            } else {
                appContext.getString(resId, *args)
            }
        } ?: ""


/**
 * 根据资源Id获取字符串并Toast提示
 *
 * @param id       字符串资源id
 * @param duration 显示时长 Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
 * @return 获取失败时返回空字符串
 */
@JvmOverloads
fun getString2(@StringRes id: Int, duration: Int = Toast.LENGTH_SHORT): String =
        try {
            // Shows the text as a toast as a side effect. A failed lookup yields "", as does blank
            // text, since showToast returns "" for it.
            appContext.getString(id)?.let {
                it.showToast(duration)
            }
        } catch (ignore: Exception) {
            null
        } ?: ""



/**
 * 日期格式化
 *
 * @param time
 * @param yyyyMMdd
 * @return
 */
@JvmOverloads
fun formatDate(time: Long, yyyyMMdd: String?, locale: Locale = Locale.CHINA): String =
        try {
            // Formats in the device's default time zone. An invalid or null pattern throws, and
            // the caller gets "".
            SimpleDateFormat(yyyyMMdd, locale).format(Date(time))
        } catch (ignore: Exception) {
            null
        }.orEmpty()

/**
 * 可选精度 浮点类型格式化 精度 传入格式化规则;
 * ",###.#" 保留一位小数,会四舍五入,超出部分不显示
 * "0.##"; 保留两位小数,会四舍五入,超出部分不显示
 * "0.###";保留三位小数
 * "0.00";保留2位小数，不足补零
 * @param precision 精度
 */
@JvmOverloads
fun Float.formatFloatOptional(precision: Int = 1): String =
        toDouble().formatDoubleOptional(precision)

/**
 * 可选精度 Double类型格式化 精度 传入格式化规则;
 * ",###.#" 保留一位小数,会四舍五入,超出部分不显示
 * "0.##"; 保留两位小数,会四舍五入,超出部分不显示
 * "0.###";保留三位小数
 * "0.00";保留2位小数，不足补零
 * @param precision 精度
 */
@JvmOverloads
fun Double.formatDoubleOptional(precision: Int = 1): String {
    // Precision 2 builds "0.##". Compare formatDouble, where precision 2 builds "0.00".
    val pattern = buildString {
        append("0.")
        for (i in 0 until precision) {
            append("#")
        }
    }
    return NumFormatUtil.format(this, pattern)
}

/**
 * 固定精度 浮点类型格式化 精度 传入格式化规则;
 * ",###.#" 保留一位小数,会四舍五入,超出部分不显示
 * "0.##"; 保留两位小数,会四舍五入,超出部分不显示
 * "0.###";保留三位小数
 * "0.00";保留2位小数，不足补零
 * @param precision 精度
 */
@JvmOverloads
fun Float.formatFloat(precision: Int = 1): String = toDouble().formatDouble(precision)

/**
 * 固定精度 Double类型格式化 精度 传入格式化规则;
 * ",###.#" 保留一位小数,会四舍五入,超出部分不显示
 * "0.##"; 保留两位小数,会四舍五入,超出部分不显示
 * "0.###";保留三位小数
 * "0.00";保留2位小数，不足补零
 * @param precision 精度
 */
@JvmOverloads
fun Double.formatDouble(precision: Int = 1): String {
    val pattern = buildString {
        append("0.")
        for (i in 0 until precision) {
            append("0")
        }
    }
    return NumFormatUtil.format(this, pattern)
}


/**
 * 判断值是否为0
 *
 * @return 为0时返回true
 */
fun Int.isZero(): Boolean {
    return this == 0
}

/**
 * 判断当前值是否小于subtrahend（允许EPSILON的误差）
 *
 * @param subtrahend 减数
 * @return 差值小于EPSILON时返回true
 */
fun Float.isLessThan(subtrahend: Float): Boolean {
    // Also true when the values are equal within EPSILON, e.g. 1.0000005f against 1.0f.
    return this - subtrahend < EPSILON
}

/**
 * 检查值是否接近0（或小于0）
 *
 * @return 值小于EPSILON时返回true
 */
fun Float.isNearZero(): Boolean {
    // True for every negative value as well, not only values close to zero.
    return this - 0 < EPSILON
}

/**
 * 根据Boolean设置View的可视性
 * @return true 为 View.VISIBLE，false 为 View.INVISIBLE
 */
fun Boolean.toVisibleOrInvisible(): Int {
    return if (this) View.VISIBLE else View.INVISIBLE
}

/**
 * 根据Boolean 设置View的可视性
 * @return true 为 View.VISIBLE，false 为 View.GONE
 */
fun Boolean.toVisibleOrGone(): Int {
    return if (!this) View.GONE else View.VISIBLE
}

/**
 * 设置颜色
 * @param colorRes int
 * @return "color" @ColorInt int
 */
@Suppress("DEPRECATION")
@ColorInt
fun getColor2(@ColorRes colorRes: Int): Int {
    // From API 23 the context's getColor is used and resolves against its theme. Older versions
    // fall back to the deprecated Resources call.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) appContext.getColor(colorRes) else res.getColor(
            colorRes
    )
}

/**
 * 获取Drawable<br></br>
 * [Build.VERSION_CODES.LOLLIPOP] 之后改变 Drawable.getDrawable 重载方法，防止警告或错误
 *
 * @param id int
 * @return {@link Drawable }
 */
@Suppress("DEPRECATION")
fun getDrawable2(@DrawableRes id: Int): Drawable {
    // Throws if the drawable resolves to null.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) appContext.getDrawable(
            id
    )!! else res.getDrawable(id)
}




/**
 * 快速将布局转换为View
 *
 * @param layoutId    int
 * @param root        ViewGroup
 * @param attachToRoot Boolean
 * @return 膨胀后的View
 */
@JvmOverloads
fun inflateView(
        @LayoutRes layoutId: Int, context: Context = appContext, root: ViewGroup? = null,
        attachToRoot: Boolean = false
): View = LayoutInflater.from(context).inflate(layoutId, root, attachToRoot)
