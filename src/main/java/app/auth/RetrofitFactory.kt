package app.auth

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the app's Retrofit services: OkHttp with the network check and the signature (auth) interceptors,
 * Gson bodies and RxJava 2 return types. The API address is a setting: the system property
 * `elmetra.api.base` overrides the app's own address (it must end with "/" and sit at the host root,
 * since the token endpoint is matched as "/token").
 */
object RetrofitFactory {
    const val DEFAULT_BASE_URL = "https://api.example/"
    const val BASE_URL_PROPERTY = "elmetra.api.base"

    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(NetworkCheckInterceptor())
            .addInterceptor(SignatureInterceptor())
            .build()
    }

    @JvmStatic
    fun <T> create(service: Class<T>): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(service)
    }
}
