/*
 * Unwraps each Retrofit envelope response to its payload through DataTransformer. It then runs the
 * work on the io scheduler and delivers results on the Android main thread.
 */
package app.auth

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import org.reactivestreams.Publisher
import retrofit2.Response

class ApiTransformer<T>(): FlowableTransformer<Response<ApiResponse<T>>, T> {
    override fun apply(upstream: Flowable<Response<ApiResponse<T>>>): Publisher<T> {
        return upstream
                .compose(DataTransformer())
                .compose(ObservableSchedulersTransformer<T>())
    }
}
