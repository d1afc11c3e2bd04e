/*
 * Chains two transformers on a Flowable of Retrofit responses: ObservableSchedulersTransformer
 * first, then TokenResponseTransformer, which turns each response into its body or an
 * HttpBodyException error.
 */
package app.auth.token

import app.auth.ObservableSchedulersTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import org.reactivestreams.Publisher
import retrofit2.Response

class SchedulerTokenTransformer<UserEntity> : FlowableTransformer<Response<UserEntity>, UserEntity> {

    override fun apply(upstream: Flowable<Response<UserEntity>>): Publisher<UserEntity> =
        upstream
            .compose(ObservableSchedulersTransformer())
            .compose(TokenResponseTransformer())
}
