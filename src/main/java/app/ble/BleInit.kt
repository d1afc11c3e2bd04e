/*
 * Sets up the accessory connection layer and reacts to connections. init stores the context, then
 * starts DeviceConnector with a provider that hands back that context, a silent logger, a fixed
 * user profile and a fixed range. It then registers a listener with BleCenter that sends
 * AppPlatform.TV to each product that becomes CONNECTED. The listener stays registered until
 * unregisterListener removes it.
 */
package app.ble

import android.content.Context
import app.context2.ContextProvider
import accessory.sync.DeviceConnector
import accessory.sync.DeviceInfo
import accessory.sync.RangeProvider
import app.device.util.SilentLogger
import app.context.UserSession
import app.ble2.BleCenter as BandConnector
import app.ble2.BleCenter.BleConnectionCallback
import app.ble.connector.ConnectionStatus
import app.skip.AppPlatform

class BleInit {
    companion object {
        /**
         * Reading this before init assigns it throws UninitializedPropertyAccessException, so
         * contextProvider only works once init has run.
         */
        lateinit var context: Context

        val contextProvider: ContextProvider = object : ContextProvider {
            override fun getContext(): Context? = BleInit.context
        }

        /**
         * Every field except phoneNumber is a constant. phoneNumber reads UserSession.userId on
         * each access, so it follows whichever user is signed in at that moment.
         */
        val scanConfig: DeviceInfo = object : DeviceInfo {
            override val phoneNumber: String
                get() {
                    return UserSession.userId
                }
            override val gender: Int
                get() = 1
            override val age: Int
                get() = 0x12
            override val stepLength: Int
                get() = 0xA0
            override val name: String
                get() = ""
            override val weight: Float
                get() = 50F
        }

        /**
         * minimum and maximum are equal, so the range allows exactly one value.
         */
        val scanLimits: RangeProvider = object : RangeProvider {
            override val minimum: Int
                get() = 155
            override val maximum: Int
                get() = 155
        }

        /**
         * 设备连接状态监听
         */
        private val connectionListener: BleConnectionCallback = object : BleConnectionCallback {
            // Only CONNECTED is acted on; every other status is ignored. The productId from the
            // event is passed straight through to setAppInfo.
            override fun onConnectionStatusChange2(productId: String, status: ConnectionStatus) {
                if (status == ConnectionStatus.CONNECTED) {
                    BandConnector.setAppInfo(productId, AppPlatform.TV, "")
                }
            }
        }

        fun init(context: Context) {
            // The context is assigned before start so that contextProvider can already return it
            // if the connector asks during startup.
            this.context = context
            DeviceConnector.start(contextProvider, SilentLogger(), scanConfig, scanLimits)
            //注册设备连接状态监听
            BandConnector.addConnectionCallback(connectionListener)
        }

        fun unregisterListener() {
            // Removes the same instance that init added.
            BandConnector.removeConnectionCallback(connectionListener)
        }
    }
}
