/*
 * A user's portrait and nick, each an empty string unless filled.
 */
package com.elmetra.tvsport.http.response

class UserProfileBean(
    var portrait: String = "",
    var nick: String = ""
)
