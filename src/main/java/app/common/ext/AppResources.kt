package app.common.ext

import android.content.Context
import android.content.res.Resources
import androidx.annotation.DimenRes
import app.context.AppContextHolder

/**
 * 上下文
 */
val appContext: Context = AppContextHolder.appContext

/**
 * 资源
 */
val res: Resources = AppContextHolder.appContext.resources

/**
 * 获取屏幕密度
 */
fun getDensity(): Float = res.displayMetrics.density

/**
 * 获取屏幕高度
 */
fun getScreenHeight() = res.displayMetrics.heightPixels

/**
 * 获取屏幕宽度
 */
fun getScreenWidth() = res.displayMetrics.widthPixels

/**
 * 服务器故障吐司提示语
 */
fun getServerErrorMessage(): String = "服务器开小差了，请稍后重试".showToast()

/**
 * 网络故障吐司提示语
 */
fun getNetworkErrorMessage(): String = "当前网络不可用，请检查网络设置".showToast()

/**
 * 通过资源id获取dimen对应尺寸 返回px
 */
fun getDimensionPixels(@DimenRes id: Int): Int = res.getDimension(id).toInt()

/**
 * 通过资源id获取dimen对应尺寸
 */
fun getDimension(@DimenRes id: Int): Float = res.getDimension(id)
