/*
 * Adds identification and authorization headers to each intercepted OkHttp request and retries
 * once after a 401. intercept builds a User-Agent from DeviceInfo and the source id. It uses Basic
 * client credentials for the /token path and the stored user's Bearer token everywhere else. When
 * another path returns 401, it refreshes the token synchronously through TokenService, stores the
 * new user in UserSession and resends the request.
 */
package app.auth

import app.auth.token.TokenService
import app.context.AppContextHolder
import app.context.UserSession
import app.device.util.Base64Codec
import app.util.DeviceIdProvider
import app.util.DeviceInfo
import com.elmetra.base.room.entity.UserEntity
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.URL

class SignatureInterceptor : Interceptor {

    private fun toUnicodeEscaped(str: String): String {
        val sb = StringBuffer()
        for (element in str) {
            val ch = element
            if (ch.code in 32..126) {
                sb.append(ch)
            } else {
                sb.append(String.format("\\u%04x", ch.code))
            }
        }
        return sb.toString()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        // With version name 1.2, code 12, OS 11, manufacturer M, model X1 and source s, this gives
        // ElmetraSport(1.2 12;androidTV 11;M X1;s).
        val userAgent = String.format(
            "ElmetraSport(%s %s;%s %s;%s %s;%s)",
            DeviceInfo.getVersionName(),
            DeviceInfo.getVersionCode(),
            "androidTV",
            DeviceInfo.osVersion,
            DeviceInfo.manufacturer,
            DeviceInfo.model,
            AppContextHolder.sourceId
        )
        builder.header("User-Agent", toUnicodeEscaped(userAgent))
        val url = request.url.toUrl()
        val defaultAccessToken = UserSession.accessToken
        // The /token path sends HTTP Basic credentials, the base64 of key:secret. Every other path
        // sends the saved access token, which is an empty string after Bearer when no user is
        // stored.
        val accessToken = if (isRefreshTokenUrl(url)) {
            val pass = RequestSigner.HTTP_CLIENT_KEY + ":" + RequestSigner.HTTP_CLIENT_SECRET
            val bytes = pass.toByteArray()
            "Basic " + Base64Codec.encodeToString(bytes, 0, bytes.size)
        } else {
            "Bearer $defaultAccessToken"
        }
        builder.header("Authorization", accessToken)

        // The builder is kept so the retry below reuses the same URL, body and headers and changes
        // only Authorization.
        val response = chain.proceed(builder.build())
        response.header("ClientIP")
        // After a 401 on the token endpoint itself, the response is returned as is. On other paths
        // the new user is saved first, the 401 response is closed and the request is sent once
        // more with the new access token; a second 401 is returned as is.
        if (response.code== 401) {
            //更新token以后再把请求包一遍
            if (!isRefreshTokenUrl(url)) {
                val newUserEntity = refreshUser(UserSession.refreshToken, defaultAccessToken)
                // A null body means the refresh call failed or returned nothing, and the caller
                // then gets the original 401.
                if (newUserEntity != null) {
                    UserSession.saveUser(newUserEntity)
                    // Closing the first response releases its connection before the same chain
                    // proceeds a second time.
                    response.close()
                    return chain.proceed(builder.header("Authorization", "Bearer ${newUserEntity.accessToken}").build())
                } else {
                    return response
                }
            }
        }
        return response
    }

    /**
     * Blocks the OkHttp thread while the refresh call runs. An IOException from execute()
     * propagates out of intercept and fails the original call.
     */
    private fun refreshUser(refreshToken: String, accessToken: String): UserEntity? {
        val tokenService = TokenService.service
        val newUserEntity = tokenService.reflashTokenSync(
            RequestSigner.HTTP_CLIENT_KEY,
            "refresh_token",
            "user,sport",
            refreshToken,
            accessToken
        ).execute().body()
        return newUserEntity
    }

    private fun addSignatureHeaders(
        builder: Request.Builder,
        url: URL,
        requestBody: String,
        defaultAccessToken: String
    ) {
        val userAgent = String.format(
            "ElmetraSport(%s %s;%s %s;%s %s;2000)",
            DeviceInfo.getVersionName(),
            DeviceInfo.getVersionCode(),
            "androidTV",
            DeviceInfo.osVersion,
            DeviceInfo.manufacturer,
            DeviceInfo.model
        )
        var accessToken = defaultAccessToken
        val isRefreshTokenUrl = isRefreshTokenUrl(url)
        if (isRefreshTokenUrl) {
            val pass = RequestSigner.HTTP_CLIENT_KEY + ":" + RequestSigner.HTTP_CLIENT_SECRET
            val bytes = pass.toByteArray()
            accessToken = "Basic " + Base64Codec.encodeToString(bytes, 0, bytes.size)
        } else {
            accessToken = "Bearer $accessToken"
        }

        builder.header("User-Agent", userAgent)
        builder.header("Authorization", accessToken)

        val timestamp = "0"
        val did = DeviceInfo.getAndroidId()
        val davinci = DeviceIdProvider.deviceId()
        val authHeader =
            RequestSigner.buildAuthHeader(accessToken, davinci, did, timestamp)
        val pathAndSearch = RequestSigner.getPathWithQuery(url)
        val data = RequestSigner.trimValue(requestBody)

        val signatureV3 = RequestSigner.encryptSignature(
            AppContextHolder.appContext,
            authHeader,
            pathAndSearch,
            data
        )

        builder.header("SignatureV3", signatureV3)
        builder.header("Timestamp", timestamp)
        builder.header("Did", did)
        builder.header("Davinci", davinci)
        builder.header("Cache-Control", "max-age=0")
    }

    /**
     * Only an exact path match counts, so /token/ and /api/token are treated as ordinary paths.
     */
    private fun isRefreshTokenUrl(url: URL): Boolean {
        return url.path == "/token"
    }
}
