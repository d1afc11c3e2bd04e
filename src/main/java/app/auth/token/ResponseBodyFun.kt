/*
 * Unwraps a Retrofit response into its body, throwing HttpBodyException for any non-2xx status or
 * for a successful response whose body is null.
 */
package app.auth.token

import app.auth.HttpBodyException
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * 转Body->Entity
 */
class ResponseBodyFun<UserEntity> : Function<Response<UserEntity>, UserEntity> {
    override fun apply(response: Response<UserEntity>): UserEntity? =
            if (response.isSuccessful) {
                response.body() ?: throw HttpBodyException()
            }else{
                throw HttpBodyException()
            }
}
