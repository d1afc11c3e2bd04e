package app.util

import app.device.util.DigestUtils

/**
 * Names a download's files and folders by the md5 of its url.
 */
object CacheDirHash {
    fun md5(text: String): String = DigestUtils.md5String(text)
}
