package com.elmetra.tvsport.http.response

/**
 * Member state: 1 auto-renewing, 2 not auto-renewing, 3 expired (others: not a member); endDay as shown.
 */
class MemberBean(
    var state: Int = 0,
    var endDay: String = ""
)
