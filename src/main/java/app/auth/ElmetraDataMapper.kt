/*
 * Returns the envelope's data when its status equals ok in any letter case; any other status
 * throws ElmetraBodyException.
 */
package app.auth

import io.reactivex.functions.Function

class ElmetraDataMapper<T>: Function<ApiResponse<T>, T?> {
    override fun apply(responseBody: ApiResponse<T>): T? {
        if ("ok".equals(responseBody.status, true)) {
            return responseBody.data
        } else {
            throw ElmetraBodyException()
        }
    }
}
