package com.elmetra.tvsport.http.response

import com.elmetra.base.room.entity.UserEntity

/**
 * authStatus: 0 pending, 1 approved (then userToken is the user's token), 2 expired.
 */
class PassCodeStatusBean {
    var authStatus: Int = 0
    lateinit var userToken: UserEntity
}
