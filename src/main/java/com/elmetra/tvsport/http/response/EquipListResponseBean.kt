package com.elmetra.tvsport.http.response

/**
 * The user's bound devices and the link that the buy screen shows when a device has none.
 */
class EquipListResponseBean(
    var equipList: List<EquipBean> = listOf(),
    var enterJumpUrl: String = ""
)
