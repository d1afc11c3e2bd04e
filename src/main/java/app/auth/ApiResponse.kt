/*
 * Serializable response envelope with a status (default ok), an optional description and typed
 * data.
 */
package app.auth

import java.io.Serializable

class ApiResponse<T>: Serializable {
    var description: String? = null
    var status: String = "ok"
    var data: T? = null
}
