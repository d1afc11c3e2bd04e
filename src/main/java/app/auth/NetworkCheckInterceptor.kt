/*
 * OkHttp interceptor that fails the call with NoNetworkException, without proceeding, whenever
 * NetworkUtils reports no available network.
 */
package app.auth

import app.util.NetworkUtils
import okhttp3.Interceptor
import okhttp3.Response

class NetworkCheckInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!NetworkUtils.isNetworkAvailable()) {
            throw NoNetworkException()
        } else {
            return chain.proceed(chain.request())
        }
    }
}
