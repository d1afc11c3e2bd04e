/*
 * Returns the parsed body of a successful (2xx) Retrofit response. A non-2xx code or a null body
 * throws HttpBodyException carrying the response's status message.
 */
package app.auth

import io.reactivex.functions.Function
import retrofit2.Response

class HttpBodyMapper<T>: Function<Response<ApiResponse<T>>, ApiResponse<T>> {
    override fun apply(response: Response<ApiResponse<T>>): ApiResponse<T>? {
        if (response.isSuccessful) {
            return response.body() ?: throw HttpBodyException(response.message())
        } else {
            throw HttpBodyException(response.message())
        }
    }
}
