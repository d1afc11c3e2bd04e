/*
 * The member plans that MemberActivity shows as cards, one SoldItemBean per plan.
 */
package com.elmetra.tvsport.http.response

/**
 * Member plans on sale; prices in cents.
 */
class MemberSoldItemBean(
    var items: List<SoldItemBean> = listOf()
) {
    /**
     * On a click, MemberActivity charges promotionPrice when it is above zero, else price, and
     * sends itemType and renewType as strings.
     */
    class SoldItemBean(
        var name: String = "",
        var price: Int = 0,
        var originPrice: Int = 0,
        var promotionPrice: Int = 0,
        var trialDays: Int = 0,
        var renewType: Int = 0,
        var itemType: Int = 0,
        var label: String = "",
        var itemLabel: String = ""
    )
}
