/*
 * HttpBodyMapper throws this with the response's status message.
 */
package app.auth

class HttpBodyException(message: String = "http body error"): RuntimeException(message)
