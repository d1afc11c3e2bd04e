/*
 * Holds the fixed web addresses of the member, auto-renewal, user and privacy agreement pages,
 * each built by appending a page name to one shared base address, plus a notice type key.
 */
package app.common

object AgreementUrls {

    private const val BASE_URL = "https://www.sportapp.example/h5/tv-web/description/"

    /**
     * 会员协议
     */
    const val MEMBER_AGREEMENT_URL = "${BASE_URL}memberAgreement"

    /**
     * 自动续费服务说明应知
     */
    const val AUTO_RENEWAL_URL = "${BASE_URL}autoRenewal"

    /**
     * 用户使用协议
     */
    const val USER_AGREEMENT_URL = "${BASE_URL}userAgreement"

    /**
     * 隐私保护协议
     */
    const val PRIVACY_AGREEMENT_URL = "${BASE_URL}privacyAgreement"

    const val NOTICE_FOR_USE_TYPE = "NOTICE_FOR_USE"
}
