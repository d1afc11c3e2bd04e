/*
 * NetworkCheckInterceptor throws this when a call starts while no network is available.
 */
package app.auth

class NoNetworkException(message: String = "no network"): RuntimeException(message)
