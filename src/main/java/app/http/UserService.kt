/*
 * Declares the account endpoints as a Retrofit interface; each method returns a Flowable of the
 * Response with its ApiResponse body, so callers see the HTTP status as well as the decoded
 * payload. The service is created once, lazily, through RetrofitFactory, and callers reach it only
 * through api().
 */
package app.http

import app.auth.ApiResponse
import app.auth.RetrofitFactory
import com.elmetra.tvsport.http.response.EquipListResponseBean
import com.elmetra.tvsport.http.response.MemberBean
import com.elmetra.tvsport.http.response.MemberSoldItemBean
import com.elmetra.tvsport.http.response.PassCodeBean
import com.elmetra.tvsport.http.response.PassCodeStatusBean
import com.elmetra.tvsport.http.response.UserProfileBean
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The account endpoints: QR login pass code and its status, the user's profile, member info, the member
 * plans on sale and bound equipment.
 */
interface UserService {
    companion object {
        private val service: UserService by lazy { RetrofitFactory.create(UserService::class.java) }

        /**
         * Exposes the private lazy instance; the first call builds it with the base address
         * current at that moment.
         */
        fun api(): UserService = service
    }

    /**
     * Both pass-code calls send the client key as client_id, and the status call adds the code
     * query alongside it.
     */
    @GET("passcode")
    fun fetchPassCode(@Query("client_id") clientKey: String): Flowable<Response<ApiResponse<PassCodeBean>>>

    @GET("passcode/status")
    fun fetchPassCodeStatus(
        @Query("client_id") clientKey: String,
        @Query("code") code: String
    ): Flowable<Response<ApiResponse<PassCodeStatusBean>>>

    @GET("user/profile")
    fun profile(): Flowable<Response<ApiResponse<UserProfileBean>>>

    @GET("member/info")
    fun memberInfo(@Query("user_id") userId: String): Flowable<Response<ApiResponse<MemberBean>>>

    @GET("member/items")
    fun memberItems(): Flowable<Response<ApiResponse<MemberSoldItemBean>>>

    @GET("equip/list")
    fun equipList(@Query("user_id") userId: String): Flowable<Response<ApiResponse<EquipListResponseBean>>>
}
