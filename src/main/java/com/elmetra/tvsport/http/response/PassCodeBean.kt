package com.elmetra.tvsport.http.response

/**
 * A login pass code and the address the phone opens (shown as a QR code).
 */
class PassCodeBean(
    var code: String = "",
    var authUrl: String = ""
)
