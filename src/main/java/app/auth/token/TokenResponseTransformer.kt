/*
 * Maps each Retrofit response to its body via ResponseBodyFun, then through IdentityFun, which
 * returns the item unchanged; failures arrive as HttpBodyException errors.
 */
package app.auth.token

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import org.reactivestreams.Publisher
import retrofit2.Response

class TokenResponseTransformer<UserEntity> : FlowableTransformer<Response<UserEntity>, UserEntity> {

    override fun apply(upstream: Flowable<Response<UserEntity>>): Publisher<UserEntity> =
        upstream
            .map(ResponseBodyFun())
            .map(IdentityFun())
}
