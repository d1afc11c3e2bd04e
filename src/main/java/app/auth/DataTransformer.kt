/*
 * Maps each Retrofit response first to its body with HttpBodyMapper, then to the payload with
 * ElmetraDataMapper; an exception from either ends the stream with onError.
 */
package app.auth

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import org.reactivestreams.Publisher
import retrofit2.Response

class DataTransformer<T>: FlowableTransformer<Response<ApiResponse<T>>, T> {
    override fun apply(upstream: Flowable<Response<ApiResponse<T>>>): Publisher<T> {
        return upstream
                .map(HttpBodyMapper())
                .map(ElmetraDataMapper())
    }
}
