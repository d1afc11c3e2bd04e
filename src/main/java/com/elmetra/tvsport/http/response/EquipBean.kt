package com.elmetra.tvsport.http.response

import app.ble.connector.ConnectionStatus

/**
 * One bound device from the equipment list; equipState is the live BLE state the app fills in.
 */
class EquipBean(
    var equipProductId: String = "",
    var equipName: String = "",
    var equipProductType: String = "",
    var coverImg: String = "",
    var equipState: ConnectionStatus = ConnectionStatus.DISCONNECTED
)
