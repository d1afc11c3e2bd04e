package app.auth

/**
 * Thrown by ElmetraDataMapper when the envelope status is not ok.
 */
class ElmetraBodyException(message: String = "elmetra body error"): RuntimeException(message)
