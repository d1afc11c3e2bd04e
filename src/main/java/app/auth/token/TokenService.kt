/*
 * Declares the Retrofit API for the form-encoded POST to the token endpoint, in two forms:
 * reflashToken returns a Flowable of full responses for the transformers, and reflashTokenSync
 * returns a Call of the decoded UserEntity. The companion holds the grant type and scope values
 * sent by TokenRefreshHttp, plus one shared service built by RetrofitFactory.
 */
package app.auth.token

import app.auth.RetrofitFactory
import com.elmetra.base.room.entity.UserEntity
import io.reactivex.Flowable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TokenService {
    companion object {

        const val GRANT_TYPE_REFRESH_TOKEN = "refresh_token"

        const val SCOPE_USER_SPORT = "user,sport"

        val service: TokenService = RetrofitFactory.create(TokenService::class.java)
    }

    /**
     * 刷新token
     */
    @FormUrlEncoded
    @POST("token")
    fun reflashToken(
        @Field("client_id") clientId: String
        , @Field("grant_type") grantType: String
        , @Field("scope") scope: String
        , @Field("refresh_token") refreshToken: String
        , @Field("token") token: String
    ): Flowable<Response<UserEntity>>

    /**
     * 刷新token
     */
    @FormUrlEncoded
    @POST("token")
    fun reflashTokenSync(
        @Field("client_id") clientId: String
        , @Field("grant_type") grantType: String
        , @Field("scope") scope: String
        , @Field("refresh_token") refreshToken: String
        , @Field("token") token: String
    ): Call<UserEntity>
}
