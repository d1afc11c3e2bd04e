/*
 * Keeps the signed-in user's equipment list in memory as a singleton, together with the current
 * device and a jump URL. getEquipListFromServer fetches the list, sets each entry's live
 * connection state through getDeviceState, then caches it with saveDeviceList. The lookups by
 * product id, getConnectDevice and filterSupportDevice all read that cache, and clearDeviceList
 * empties it. Entries are mutable beans changed in place, so a state update is visible to every
 * holder of the list.
 */
package app.devices

import app.ble2.BleCenter as BandConnector
import app.ble.connector.ConnectionStatus
import app.auth.ApiTransformer
import app.context.UserSession
import app.http.UserService
import app.json.toJson2
import app.util.autoDisposableDefault
import app.util.subscribeNet
import com.elmetra.tvsport.http.response.EquipBean
import com.elmetra.tvsport.widget.ui.BaseFragment

/**
 * explain:设备管理类
 */
object DeviceManager {

    private var equipList: List<EquipBean>? = null

    //当前设备
    var currentDevice: EquipBean? = null

    //跳转的url
    var enterJumpUrl: String = ""

    /**
     * Returns the cache, or a new empty list when nothing is cached, so callers never receive
     * null.
     */
    fun getDeviceList(): List<EquipBean>? = equipList ?: mutableListOf()

    fun clearDeviceList() {
        currentDevice = null
        equipList = null
    }

    /**
     * 通过id获取名字
     */
    fun getEquipNameById(equipId: String): String {
        // Gives "" when nothing is cached or no entry matches. With duplicate ids, the first match
        // wins.
        if (equipList == null || equipList!!.isEmpty()) {
            return ""
        }
        for (e in equipList!!) {
            if (e.equipProductId == equipId) {
                return e.equipName
            }
        }
        return ""
    }

    /**
     * 通过id获取设备对象
     */
    fun getEquipById(equipId: String): EquipBean? {
        // Returns the first entry whose product id matches, or null when nothing is cached or
        // nothing matches.
        if (equipList != null) {
            for (e in equipList!!) {
                if (e.equipProductId == equipId) {
                    return e
                }
            }
        }
        return null
    }

    /**
     * 获取当前机器是否连上了手环
     */
    fun getConnectDevice(): EquipBean? {
        if (equipList == null || equipList!!.isEmpty()) {
            return null
        }

        // Refreshes every cached entry's state from BleCenter before scanning, so the first
        // CONNECTED entry is picked by live status rather than by a stale cached state.
        getDeviceState(equipList!!)
        for (e in equipList!!) {
            if (e.equipState == ConnectionStatus.CONNECTED) {
                return e
            }
        }
        return null
    }

    /**
     * 改变设备状态
     */
    fun changeEquipStateById(equipId: String, newState: ConnectionStatus) {
        // Updates the cached bean in place and does nothing when the id is not in the cache.
        getEquipById(equipId)?.apply {
            equipState = newState
        }
    }

    /**
     * 过滤支持的设备
     */
    fun filterSupportDevice(typeList: List<String>): List<EquipBean> {
        // Keeps only entries whose product type appears in typeList. An empty typeList gives an
        // empty result.
        return getDeviceList()?.filter {
            typeList.contains(it.equipProductType)
        } ?: emptyList()
    }

    /**
     * 获取设备状态
     */
    internal fun getDeviceState(list: List<EquipBean>?): List<EquipBean> {
        // Overwrites the state on the beans passed in and returns that same list. A null input
        // gives a new empty list.
        list?.forEach {
            it.equipState = BandConnector.getConnectionStatus(it.equipProductId)
            val message = "${it.equipProductId} status is: ${it.equipState}"
        }
        return list ?: mutableListOf()
    }

    /**
     * 从服务器获取设备列表
     */
    fun getEquipListFromServer(fragment: BaseFragment) {
        // Without a user id no request is sent and the cache stays as it is.
        if (UserSession.userId.isEmpty()) return
        UserService.api().equipList(UserSession.userId)
            .compose(ApiTransformer())
            .autoDisposableDefault(fragment)
            .subscribeNet({
            }, {
                val message = "getEquipListFromServer success, ${it.toJson2()}"
                // States are filled in before caching, so cached entries start with current
                // status. A null server list is cached as an empty list.
                saveDeviceList(getDeviceState(it?.equipList))
                enterJumpUrl = it.enterJumpUrl
            })
    }

    fun saveDeviceList(equipList: List<EquipBean>) {
        // Replaces the cache reference only. currentDevice is left unchanged.
        this.equipList = equipList
    }
}
