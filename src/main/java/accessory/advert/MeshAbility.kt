/*
 * Mesh modes that MijiaCapability maps from capability bits 1 and 2. RESERVED covers any other
 * value.
 */
package accessory.advert

enum class MeshAbility {
    NOT_SUPPORT,
    NETWORK_ACCESS,
    NO_NETWORK_ACCESS,
    RESERVED,//预留
}
