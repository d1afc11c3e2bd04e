package app.util

import android.content.Context
import app.device.util.DigestUtils
import java.io.File

/**
 * The app's cache folders and the digests that name and check downloaded files.
 */
object DiskCacheUtil {

    fun getDiskCacheDir(context: Context, uniqueName: String): File =
        File(context.externalCacheDir ?: context.cacheDir, uniqueName)

    /** Same name as [CacheDirHash.md5], so a download's unzip folder is found by its url. */
    fun hashKeyForDisk(key: String): String = CacheDirHash.md5(key)

    /** md5 of the file's bytes, null when it can't be read. */
    fun fileMd5(path: String): String? = DigestUtils.md5File(File(path))
}
