/*
 * Refreshes the session's access token by calling the token endpoint synchronously, and reports
 * whether the caller's token is now usable. refreshToken compares the caller's stale token with
 * UserSession's current one. Only when they match does it post a refresh, save the returned
 * UserEntity and schedule the next refresh through AccountRefreshUseCase.
 */
package app.auth.token

import android.text.TextUtils
import app.analytics.SensorsDataTracker
import app.auth.EmptySubscriber
import app.auth.RequestSigner
import app.context.UserSession
import com.elmetra.base.room.entity.UserEntity

object TokenRefreshHttp {
    const val TAG = "TokenRefreshHttp"

    /**
     * 同步刷新token
     *
     * @return 成功: true, 失败: false
     */
    @Synchronized
    @JvmStatic
    fun refreshToken(oldToken: String): Boolean {

        val accessToken = UserSession.accessToken
        "old Token:$oldToken new token:$accessToken"

        // Calls are synchronized, so concurrent callers queue; if an earlier caller already
        // replaced the token, oldToken no longer matches and the code skips to the end and returns
        // true.
        if (TextUtils.equals(oldToken, accessToken)) {
            var refreshToken = UserSession.refreshToken
            var oldTokenStr = ""

            if (refreshToken.isNotEmpty()) {
                val tempStr = refreshToken.toLowerCase()

                // A stored refresh token of "null" in any letter case, such as "NULL", is treated
                // the same as an empty one.
                if (tempStr == "null") {
                    refreshToken = ""
                    oldTokenStr = UserSession.accessToken
                }
            } else {
                refreshToken = ""
                oldTokenStr = UserSession.accessToken
            }

            // An array so the subscriber can set it; the call runs on this thread (no scheduler
            // switch), so onNext has run by the time it is read after subscribe.
            val flag = booleanArrayOf(false)
            try {
                // The request is skipped only when the refresh token is unusable and the current
                // access token is empty; the request still sends oldToken, not oldTokenStr.
                if (!TextUtils.isEmpty(refreshToken) || !TextUtils.isEmpty(oldTokenStr)) {
                    "refreshToken:$refreshToken oldTokenStr:$oldTokenStr"

                    val clientKey = RequestSigner.HTTP_CLIENT_KEY
                    val refreshGrantType = TokenService.GRANT_TYPE_REFRESH_TOKEN
                    val scopeUserSport = TokenService.SCOPE_USER_SPORT
                    TokenService.service
                        .reflashToken(clientKey, refreshGrantType, scopeUserSport, refreshToken, oldToken)
                        .compose(TokenResponseTransformer())
                        .subscribe(object : EmptySubscriber<UserEntity>() {

                            override fun onNext(userEntity: UserEntity) {
                                ("refreshToken success token: ${userEntity.accessToken}, refresh token:${userEntity.refreshToken}")
                                UserSession.saveUser(userEntity)
                                AccountRefreshUseCase.getInstance().scheduleRefresh()
                                flag[0] = true
                                SensorsDataTracker.login2()
                            }

                            override fun onError(e: Throwable?) {
                                ("refresh token fail: ${e?.message}, ${e?.cause}")
                                flag[0] = false
                            }
                        })
                }
            } catch (e: Exception) {
            }

            // Stays false if no request was made, if onError ran, or if an exception was thrown
            // and swallowed above.
            return flag[0]
        }
        AccountRefreshUseCase.getInstance().requestRefresh()
        return true
    }
}
