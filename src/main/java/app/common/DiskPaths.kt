/*
 * Builds absolute directory paths under one app cache root; all values are computed once, when the
 * object is first used, so appContext must be set by then.
 */
package app.common

import app.util.DiskCacheUtil
import app.context.AppContextHolder.appContext
import java.io.File

/**
 * 存放App内需要使用的，已经处理为绝对路径的地址
 */
object DiskPaths {

    /**
     * The root is the cache directory named "elmetra" that DiskCacheUtil returns for the app
     * context.
     */
    private val ROOT_FILES_PATH: String = DiskCacheUtil.getDiskCacheDir(
        appContext,
        "elmetra"
    ).path

    /**
     * Ends with a separator, so children are joined by plain concatenation, e.g. root +
     * "/download/voice".
     */
    private val DOWNLOAD_DIR = ROOT_FILES_PATH + File.separator + "download" + File.separator

    val VOICE_DIR = DOWNLOAD_DIR + "voice"

    val VOICE_BROADCAST_DIR = DOWNLOAD_DIR + "voicebroadcast"

    /** Scratch files (Mp3TagStripper's intermediate copies). */
    val tempPath = ROOT_FILES_PATH + File.separator + "temp"

    /**
     * A bare name, not a path, that can only be changed inside this object.
     */
    var BODY_ICON_PACKAGE = "interactiveBodyIconPackage"
        private set

    val TRAINING_CLASS_RESOURCE_DIR =
        DOWNLOAD_DIR + "training_class_resource" + File.separator
}
