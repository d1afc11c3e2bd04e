package app.auth

import android.content.Context
import com.elmetra.jni.JNIUtils
import java.net.URL

/**
 * The API client's credentials and the request-signing inputs. The client key and secret are not in the
 * code: they come from the settings `elmetra.api.clientKey` / `elmetra.api.clientSecret` (empty when unset).
 * The signature itself is computed by the native signer (JNIUtils).
 */
object RequestSigner {
    @JvmField
    val HTTP_CLIENT_KEY: String = System.getProperty("elmetra.api.clientKey", "")

    @JvmField
    val HTTP_CLIENT_SECRET: String = System.getProperty("elmetra.api.clientSecret", "")

    fun buildAuthHeader(authorization: String, davinci: String, did: String, timestamp: String): String {
        return "$authorization&$davinci&$did&$timestamp"
    }

    fun getPathWithQuery(url: URL): String {
        return if (url.query.isNullOrEmpty()) url.path else url.path + "?" + url.query
    }

    fun trimValue(value: String): String = value.trim()

    fun encryptSignature(context: Context, authHeader: String, pathAndSearch: String, data: String): String {
        return JNIUtils.encryptHttpSignature(context, authHeader.toByteArray(), pathAndSearch.toByteArray(),
            data.toByteArray(), ByteArray(0), ByteArray(0))
    }
}
