/*
 * Each property here reads impl on every access rather than caching it, so reassigning impl
 * switches devices at once; reading any before impl is set throws
 * UninitializedPropertyAccessException.
 */
package app.sport.proxy

import accessory.sync.DeviceInfo

/**
 * 在非定制协议运动手环中，需要实现 [DeviceInfo] 以获取手环信息。
 * 若同一时间支持多个运动设备，则可通过本对象动态切换手环信息。
 */
object SportInfoProxy : DeviceInfo {
    /**
     * [DeviceInfo] 实现，根据设备不同单独实现
     */
    lateinit var impl: DeviceInfo

    override val age: Int
        get() = impl.age

    override val stepLength: Int
        get() = impl.stepLength

    override val weight: Float
        get() = impl.weight

    override val phoneNumber: String
        get() = impl.phoneNumber

    override val gender: Int
        get() = impl.gender

    override val name: String
        get() = impl.name
}
