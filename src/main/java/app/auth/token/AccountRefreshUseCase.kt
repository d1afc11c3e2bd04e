package app.auth.token

import app.context.UserSession
import app.util.disposeSafely
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Keeps the saved user's access token fresh. scheduleRefresh() times a refresh for a minute before the
 * token's expiry (expire_in, epoch seconds); requestRefresh() refreshes at once when the token is no longer
 * valid, otherwise it schedules the refresh.
 */
class AccountRefreshUseCase private constructor() {
    private var pending: Disposable? = null

    @Synchronized
    fun scheduleRefresh() {
        pending.disposeSafely()
        val user = UserSession.lastLoginUser ?: return
        val delay = Math.max(0L, user.expireIn - System.currentTimeMillis() / 1000 - 60)
        pending = Completable.timer(delay, TimeUnit.SECONDS, Schedulers.io())
            .subscribe { TokenRefreshHttp.refreshToken(user.accessToken) }
    }

    @Synchronized
    fun requestRefresh() {
        if (UserSession.isTokenValid()) {
            scheduleRefresh()
        } else {
            pending.disposeSafely()
            pending = Completable.fromAction { TokenRefreshHttp.refreshToken(UserSession.accessToken) }
                .subscribeOn(Schedulers.io())
                .subscribe({}, {})
        }
    }

    companion object {
        private val instance = AccountRefreshUseCase()

        @JvmStatic
        fun getInstance(): AccountRefreshUseCase = instance
    }
}
