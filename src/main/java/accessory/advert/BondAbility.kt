/*
 * Lists the four bond modes that MijiaCapability decodes from capability bits 3 and 4.
 */
package accessory.advert

enum class BondAbility {
    NOT_USE_MIOT,
    MIOT_PRE_BIND,
    MIOT_POST_BIND,
    COMBO,
}
