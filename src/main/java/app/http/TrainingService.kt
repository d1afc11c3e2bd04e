/*
 * Declares the course endpoints as a Retrofit interface; each returns a Flowable of the raw
 * Response wrapping an ApiResponse, so callers see the HTTP status as well as the body.
 */
package app.http

import app.auth.ApiResponse
import app.auth.RetrofitFactory
import com.elmetra.base.room.entity.TrainingClassDetailData
import com.elmetra.base.room.entity.TrainingClassListData
import com.elmetra.tvsport.http.response.TrainingStepDetailBean
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The course endpoints: the class list, a class's detail (with its resource package address) and a step's
 * detail.
 */
interface TrainingService {
    companion object {
        /**
         * Built through RetrofitFactory on first access and reused after that, so the base address
         * property is read once, at that moment, and a later change does not reach this service.
         */
        val api: TrainingService by lazy { RetrofitFactory.create(TrainingService::class.java) }
    }

    @GET("training/class/list")
    fun getTrainingClassList(@Query("user_id") userId: String): Flowable<Response<ApiResponse<List<TrainingClassListData>>>>

    @GET("training/class/detail")
    fun getClassDetail(
        @Query("user_id") userId: String,
        @Query("class_id") classId: Long
    ): Flowable<Response<ApiResponse<TrainingClassDetailData>>>

    @GET("training/step/detail")
    fun getStepDetail(
        @Query("user_id") userId: String,
        @Query("step_id") stepId: Long
    ): Flowable<Response<ApiResponse<TrainingStepDetailBean>>>
}
