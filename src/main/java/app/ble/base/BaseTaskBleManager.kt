/*
 * Serializes BLE work for one device: public calls such as connect, write, read, requestMtu and
 * enableNotify only post messages to a main-looper Handler, and handleMsg runs the matching GATT
 * operation there. Tasks queued through the SerialQueue base run one at a time. Each GATT callback
 * goes first to the current task, cast to IBleHandler, and goes to the default handler as well
 * only when that returns false while a task is current. connStatus tracks connection progress, and
 * delayed connect and disconnect checks act when a callback never arrives and count a limited
 * number of retries. Subclasses supply the connection task, the default handler and connectInfo.
 */
package app.ble.base

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.ble.action.BleActionCallback
import app.ble.info.BleInfo
import app.ble.info.CharacteristicInfo
import app.util2.GattStatus
import app.util2.HexUtils
import app.util2.Log2
import java.util.UUID

/**
 * Runs all BLE operations on the main looper and dispatches the GATT callbacks
 * to the current task, falling back to the default handler.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@SuppressWarnings("MissingPermission")
abstract class BaseTaskBleManager(var context: Context, var callback: BleActionCallback) : SerialQueue<BleTask>(Looper.getMainLooper()),
        BleActionCallback, IBleManager  {

    /**
     * Connection lifecycle: connectInternal moves IDLE to CONNECTING, a successful state change
     * sets CONNECTED, and disconnectInternal sets DISCONNECTING until the state change or the 5 s
     * check returns it to IDLE.
     */
    enum class ConnStatus {
        IDLE, CONNECTING, CONNECTED, DISCONNECTING
    }

    /**
     * PAUSE is set when the connection is lost or tasks are cancelled; enqueue, enqueueFront and
     * connectInternal set it back to IDLE through resumeTask.
     */
    enum class TaskStatus {
        IDLE, RUNNING, PAUSE
    }

    /**
     * Timeouts already spent retrying the current connect; internalHandleConnectionStateChange
     * increments it, and a successful connection or resumeTask resets it to 0.
     */
    private var curReconnIndex: Int = 0
    /**
     * Number of connect timeouts tolerated before giving up; with 2, the third 15 s timeout with
     * no connection ends the attempt, so about 45 s pass in total.
     */
    var reconnTimes = 2
    var device: BluetoothDevice? = null

    /**
     * Set by onConnect and by a successful state change, and cleared on every failure, close and
     * forced check, so a null here means no usable link.
     */
    var bluetoothGatt: BluetoothGatt? = null

    private lateinit var defaultHandler: BleGattCallback
    lateinit var connectInfo: ConnectInfo
    var connStatus = ConnStatus.IDLE
    /**
     * Every message posted through sendMsg, including the delayed result checks, is handled by
     * handleMsg on the main looper, one at a time.
     */
    var handler: Handler = Handler(Looper.getMainLooper(), Handler.Callback {
        handleMsg(it)
    })
    var taskStatus = TaskStatus.IDLE

    companion object {
        /**
         * Request messages posted by the public methods; msg.obj carries the argument where one is
         * needed.
         */
        const val MSG_CONNECT = 1
        const val MSG_DISCONNECT = 2
        const val MSG_REQUEST_MTU = 3
        const val MSG_DISCOVER_SERVICES = 4
        const val MSG_ENABLE_NOTIFY = 5
        const val MSG_WRITE = 6
        const val MSG_READ = 7
        const val MSG_CLOSE = 8

        /**
         * Internal check messages are kept apart from the request codes so handler.hasMessages can
         * tell whether a connect or disconnect check is still pending.
         */
        const val MSG_INIT_CONNECT_INFO_CHECK = 0x1101
        const val MSG_DISCONNECT_RESULT_CHECK = 0x1102
        const val MSG_CONNECT_RESULT_CHECK = 0x1103
        private val TAG = BaseTaskBleManager::class.java.simpleName
    }

    /**
     * Creates the handler that receives GATT callbacks when no task is current.
     */
    abstract fun createDefaultHandler(): BleGattCallback

    /**
     * Only onConnectionStateChange is moved onto the handler; the other callbacks dispatch
     * straight away on the thread that delivers them. When no task is current, getCurrentHandler
     * already returns the default handler, so the hasCurrentItem test stops that handler from
     * getting the same event twice.
     */
    private val bluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
            if (characteristic != null) {
                val currData: ByteArray = characteristic.value
                val hexString: String = HexUtils.toHexStringPrefixed(*currData)
                Log2.error(TAG, "onCharacteristicChanged, data=$hexString")
            } else {
                Log2.error(TAG, "onCharacteristicChanged, characteristic is null")
            }
            // A false return from the task means it did not consume the event, so the default
            // handler gets it next.
            if (!getCurrentHandler().onCharacteristicChanged(gatt, characteristic)) {
                if (hasCurrentItem()) {
                    getDefaultHandler().onCharacteristicChanged(gatt, characteristic)
                }
            }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            val statusStr: String = GattStatus.statusToString(status)
            Log2.verbose(TAG, "onCharacteristicRead, status=$statusStr")

            if (!getCurrentHandler().onCharacteristicRead(gatt, characteristic, status)) {
                if (hasCurrentItem()) {
                    getDefaultHandler().onCharacteristicRead(gatt, characteristic, status)
                }
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            val statusStr: String = GattStatus.statusToString(status)
            Log2.error(TAG, "onCharacteristicWrite, status=$statusStr")

            if (!getCurrentHandler().onCharacteristicWrite(gatt, characteristic, status)) {
                if (hasCurrentItem()) {
                    getDefaultHandler().onCharacteristicWrite(gatt, characteristic, status)
                }
            }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            // handled on the main looper, in order with the result checks
            handler.post {
                // a pending result check tells which request this state change answers
                val isDisconnectedByUser = handler.hasMessages(MSG_DISCONNECT_RESULT_CHECK)
                val hasFailedFromConnectRequest = handler.hasMessages(MSG_CONNECT_RESULT_CHECK)
                internalHandleConnectionStateChange(gatt, status, newState, isDisconnectedByUser, hasFailedFromConnectRequest)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            val statusStr: String = GattStatus.statusToString(status)
            Log2.error(TAG, "onDescriptorWrite, status=$statusStr")

            if (!getCurrentHandler().onDescriptorWrite(gatt, descriptor, status)) {
                if (hasCurrentItem()) {
                    getDefaultHandler().onDescriptorWrite(gatt, descriptor, status)
                }
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            val statusStr = GattStatus.statusToString(status)
            Log2.error(TAG, "onMtuChanged mtu=$mtu, status=$statusStr")
            // handlers get the usable payload size (ATT header excluded)
            if (!getCurrentHandler().onMtuChanged(gatt, mtu - 3, status)) {
                if (hasCurrentItem()) {
                    getDefaultHandler().onMtuChanged(gatt, mtu - 3, status)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            val statusStr: String = GattStatus.statusToString(status)
            Log2.error(TAG, "onServicesDiscovered, status=$statusStr")
            if (!getCurrentHandler().onServicesDiscovered(gatt, status)) {
                if (hasCurrentItem()) {
                    getDefaultHandler().onServicesDiscovered(gatt, status)
                }
            }
        }
    }

    /**
     * Payload sizes in bytes, excluding the 3-byte ATT header; both start at 155 until an MTU
     * exchange succeeds.
     */
    private var actualRxMtu = 155
    private var actualTxMtu = 155

    /**
     * Asynchronous: it only queues MSG_DISCONNECT, so the state is unchanged when this returns.
     */
    override fun disconnect() = sendMsg(MSG_DISCONNECT)

    /**
     * Removing every pending message first also drops the connect and disconnect checks, so no
     * delayed check can act after the gatt is closed.
     */
    private fun closeInternal() {
        Log2.error(TAG, "disconnectInternal, status=$connStatus")
        handler.removeCallbacksAndMessages(null)
        connStatus = ConnStatus.IDLE
        bluetoothGatt?.close()
        bluetoothGatt = null
        cancelAllTask()
    }

    abstract fun initConnectInfo()

    abstract fun getConnTask(device: BluetoothDevice?): BleTask

    override fun getGattCallback(): BluetoothGattCallback = bluetoothGattCallback

    protected fun close() = sendMsg(MSG_CLOSE)

    override fun release() = close()

    fun setDefaultHandler(defaultHandler: BleGattCallback) {
        this.defaultHandler = defaultHandler
    }

    /**
     * Both the state and a live gatt are required, so CONNECTED with a null gatt still counts as
     * not connected.
     */
    fun ConnStatus.isConnected() = this == ConnStatus.CONNECTED && bluetoothGatt != null

    fun ConnStatus.isIdle() = this == ConnStatus.IDLE

    private fun canReconn() = curReconnIndex < reconnTimes

    private fun hasCurrentItem() = currentItem != null

    /**
     * BleTask items are cast to IBleHandler, so a current item that does not implement it throws
     * ClassCastException here.
     */
    private fun getCurrentHandler(): IBleHandler {
        Log2.verbose(TAG, "getCurrentHandler, mCurrentItem=$currentItem")
        val handler = currentItem as IBleHandler?
        return handler ?: getDefaultHandler()
    }

    /**
     * Created lazily on first use unless setDefaultHandler was called earlier; the second
     * isInitialized check inside the lock keeps two racing callers from creating it twice.
     */
    private fun getDefaultHandler(): BleGattCallback {
        if (!::defaultHandler.isInitialized) {
            synchronized(this) {
                if (!::defaultHandler.isInitialized) {
                    defaultHandler = createDefaultHandler()
                }
            }
        }
        return defaultHandler
    }

    fun hasTask(className: String): Boolean {
        // The current task is compared first, then the queue is searched.
        // Matching uses the simple class name, so same-named classes in different packages count
        // as equal.
        currentItem?.let {
            if (className == it.javaClass.simpleName) {
                return true
            }
        }
        var found = false
        // foreach has no early exit, so the whole queue is scanned even after a match.
        foreach {
            if (className == it.javaClass.simpleName) {
                found = true
            }
        }
        return found
    }

    /**
     * Matches any task whose class shares the same simple name, not only this instance.
     */
    fun hasTask(task: BleTask) = hasTask(task.javaClass.simpleName)

    /**
     * Resetting the retry count and task status lets a new request start fresh after an earlier
     * connection gave up. While the device is not connected, the items are queued without
     * triggering consumption; connect only posts MSG_CONNECT, and the connection task that
     * connectInternal later puts at the front with consumption triggered runs before them.
     */
    override fun enqueue(triggerConsume: Boolean, vararg item: BleTask) {
        resumeTask()

        if (connStatus.isConnected()) {
            super.enqueue(triggerConsume, *item)
        } else {
            if (connStatus.isIdle()) {
                connect(null)
            }
            super.enqueue(false, *item)
        }
    }

    /**
     * The connect call coming after the enqueue makes no difference to ordering, because it only
     * posts a message and the connection task still ends up in front.
     */
    override fun enqueueFront(triggerConsume: Boolean, vararg item: BleTask) {
        resumeTask()

        if (connStatus.isConnected()) {
            super.enqueueFront(triggerConsume, *item)
        } else  {
            super.enqueueFront(false, *item)
            if (connStatus.isIdle()) {
                connect(null)
            }
        }
    }

    /**
     * A task that is already finished is skipped by triggering consumption of the next item; true
     * is returned in both cases.
     */
    override fun handleNext(next: BleTask): Boolean {
        if (!next.hasFinish()) {
            taskStatus = TaskStatus.RUNNING
            next.start()
        } else {
            triggerConsume()
        }
        return true
    }

    private fun resumeTask() {
        curReconnIndex = 0
        taskStatus = TaskStatus.IDLE
    }

    override fun pauseTask() {
        taskStatus = TaskStatus.PAUSE
    }

    override fun onConnect(gatt: BluetoothGatt?) {
        this.bluetoothGatt = gatt
    }

    /**
     * Failures are withheld while retries remain. With reconnTimes 2, a failure at index 0 or 1 is
     * not forwarded, and one at index 2 is.
     */
    override fun onConnectionResult(gatt: BluetoothGatt?, connected: Boolean) {
        Log2.error(TAG, "onBleConnStatusChange, connected=$connected, gatt=$gatt")
        if (connected || !canReconn()) {
            callback.onConnectionResult(gatt, connected)
        }
    }

    /**
     * A finish report from a task that is no longer current is ignored, so only the current task
     * can advance the queue through forceConsume.
     */
    override fun onTaskFinished(task: BleTask) {
        if (taskStatus == TaskStatus.PAUSE) {
            Log2.verbose(TAG, "onTaskFinished, TaskStatus == TaskStatus.PAUSE, forceResetStatus")
            resetStatus()
        }
        if (task != currentItem) {
          Log2.verbose(TAG, "onTaskFinished,  task != mCurrentItem, task=$task, mCurrentItem=$currentItem")
            return
        }
        forceConsume()
    }

    /**
     * Called when the connection is lost, so the running task is released instead of waiting for a
     * GATT callback that will not come.
     */
    private fun removeCurrentTask() {
        Log2.error(TAG, "removeCurrentTask, mCurrentItem=$currentItem")
        currentItem?.consumeNext()
        currentItem = null
    }

    override fun getCurrentTask() = currentItem

    override fun getConnInfo(): ConnectInfo = connectInfo

    override fun discoverServices() = sendMsg(MSG_DISCOVER_SERVICES)

    /**
     * A nonzero status posts a disconnect but is still forwarded to the outer callback.
     */
    override fun onServicesDiscovered2(status: Int) {
        if (status != 0) {
            disconnect()
        }
        callback.onServicesDiscovered2(status)
    }

    /**
     * A null device keeps the device from an earlier call, which is how enqueue reconnects without
     * a device argument.
     */
    override fun connect(device: BluetoothDevice?) {
        if (device != null) {
            this.device = device
        }
        sendMsg(MSG_CONNECT)
    }

    /**
     * Only an IDLE manager starts a connection; CONNECTING, CONNECTED and DISCONNECTING ignore the
     * request, so repeated connects do not stack connection tasks. The 15 s
     * MSG_CONNECT_RESULT_CHECK is what later counts a retry or gives up if no connected state
     * arrives.
     */
    private fun connectInternal() {
        Log2.error(TAG, "connectInternal: status=$connStatus ")

        when (connStatus) {
            ConnStatus.IDLE -> {
                Log2.error(TAG, "connectInternal enqueueFront ConnTask")
                resumeTask()
                connStatus = ConnStatus.CONNECTING

                val connectTask = getConnTask(device)
                super.enqueueFront(true, connectTask)
                handler.sendEmptyMessageDelayed(MSG_CONNECT_RESULT_CHECK, 15 * 1000)
            }
            else -> {

            }
        }
    }

    /**
     * Clearing all messages drops pending writes, reads and the connect check, so a later state
     * change is seen as user-requested because only the disconnect check is pending. IDLE and
     * DISCONNECTING ignore the request.
     */
    private fun disconnectInternal() {
        Log2.error(TAG, "disconnectInternal, status=$connStatus")
        when (connStatus) {
            ConnStatus.CONNECTED, ConnStatus.CONNECTING -> {
                handler.removeCallbacksAndMessages(null)
                connStatus = ConnStatus.DISCONNECTING

                bluetoothGatt?.disconnect()
                cancelAllTask()

                // force the state change if the gatt callback does not come back in time
                handler.sendEmptyMessageDelayed(MSG_DISCONNECT_RESULT_CHECK, 5000)
            }
            else -> {

            }
        }
    }

    private fun discoveryServicesInternal() {
        bluetoothGatt?.discoverServices()
    }

    /**
     * Uses the first characteristic of the configured service. When none is configured, a
     * GATT_FAILURE write with a null characteristic is reported at once on the caller's thread
     * instead of going through the handler.
     */
    override fun write(bytes: ByteArray, delayMilis: Long) {
        val serviceInfo = connectInfo.bleInfo.serviceInfo
        val charInfo = serviceInfo.characteristics
        if (charInfo.isNotEmpty()) {
            write(serviceInfo.serviceUuid, charInfo[0].charUuid, bytes, charInfo[0].writeType, delayMilis)
        } else {
            bluetoothGattCallback.onCharacteristicWrite(bluetoothGatt, null, BluetoothGatt.GATT_FAILURE)
        }
    }

    /**
     * A missing gatt, service or characteristic leaves result false and leads to the disconnect
     * below.
     */
    private fun writeInternal(writeInfo: WriteInfo) {
        var result = false
        bluetoothGatt?.let {
            val bleGattService: BluetoothGattService? = it.getService(writeInfo.serviceUuid)
            if (bleGattService != null) {
                val bleGattCharacteristic: BluetoothGattCharacteristic? = bleGattService.getCharacteristic(writeInfo.charUuid)
                if (bleGattCharacteristic != null) {
                    bleGattCharacteristic.value = writeInfo.bytes
                    bleGattCharacteristic.writeType = writeInfo.writeType
                    val type = bleGattCharacteristic.writeType
                    val hexStr = HexUtils.toHexStringPrefixed(*bleGattCharacteristic.value)

                    Log2.error(TAG, "writeInternal, writeType=$type, bytes=$hexStr")
                    result = it.writeCharacteristic(bleGattCharacteristic)
                    // A write refused by the stack reports a failed write without disconnecting.
                    // Only a missing gatt, service or characteristic leads to disconnect.
                    if (!result) {
                        bluetoothGattCallback.onCharacteristicWrite(it, bleGattCharacteristic, BluetoothGatt.GATT_FAILURE)
                        return
                    }
                }
            }
        }
        if (!result) {
            disconnect()
        }
    }

    override fun enableNotify(characteristicInfo: CharacteristicInfo) = sendMsg(MSG_ENABLE_NOTIFY, obj = characteristicInfo)

    /**
     * Enable notifications of changes on the requested characteristic.
     */
    private fun enableNotifyInternal(charInfo: CharacteristicInfo) {
        // A missing service or characteristic calls disconnect on the gatt directly, not through
        // MSG_DISCONNECT, so connStatus only changes when the state-change callback arrives. With
        // a null descriptorUuid, only local notification is enabled and no result is dispatched.
        bluetoothGatt?.let {
            val gattService: BluetoothGattService? = it.getService(charInfo.serviceUuid)
            if (gattService == null) {
                it.disconnect()
                return
            }

            val characteristic: BluetoothGattCharacteristic? = gattService.getCharacteristic(charInfo.charUuid)
            if (characteristic == null) {
                it.disconnect()
                return
            }

            it.setCharacteristicNotification(characteristic, true)

            val descriptorUuid: UUID? = charInfo.descriptorUuid
            if (descriptorUuid != null) {
                val descriptor: BluetoothGattDescriptor? = characteristic.getDescriptor(descriptorUuid)
                if (descriptor == null) {
                    // no descriptor: write the enable value to the characteristic and report success right away
                    characteristic.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    it.writeCharacteristic(characteristic)
                    dispatchOnNotifyResult(characteristic, BluetoothGatt.GATT_SUCCESS)
                } else {
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    // The result of this write arrives later through onDescriptorWrite.
                    it.writeDescriptor(descriptor)
                }
            }
        }
    }

    /**
     * The characteristic result is delivered to the current task, or to the default handler when
     * no task is current, with no fallback step.
     */
    private fun dispatchOnNotifyResult(characteristic: BluetoothGattCharacteristic?, status: Int) = getCurrentHandler().handleCharacteristic(characteristic, status)

    /**
     * delayMilis delays the posting of MSG_WRITE, so a later write with a shorter delay can run
     * before this one.
     */
    override fun write(writeServiceUUID: UUID, characteristicID: UUID, bytes: ByteArray, writeType: Int, delayMilis: Long) {
        sendMsg(MSG_WRITE, delayMilis, WriteInfo(writeServiceUUID, characteristicID, bytes, writeType))
    }

    override fun getTxMtu(): Int {
        return actualTxMtu
    }

    override fun getRxMtu(): Int {
        return actualRxMtu
    }

    /**
     * mtu is a payload size, and 3 is added for the ATT header. Below API 21, or when the request
     * is refused, a GATT_REQUEST_NOT_SUPPORTED result goes through the same callback path, so the
     * current task always gets an answer.
     */
    private fun requestMtuInternal(mtu: Int) {
        if (Build.VERSION.SDK_INT >= 21) {
            bluetoothGatt?.let {
                it.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED)
                val isRequestSuccess = it.requestMtu(mtu + 3)
                if (!isRequestSuccess) {
                    bluetoothGattCallback.onMtuChanged(bluetoothGatt, mtu, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED)
                }
            }
        } else {
            bluetoothGattCallback.onMtuChanged(bluetoothGatt, mtu, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED)
        }
    }

    override fun requestMtu(mtu: Int) = sendMsg(MSG_REQUEST_MTU, obj = mtu)

    /**
     * On success, mtu becomes the value returned by getTxMtu; a failed status keeps the previous
     * value.
     */
    override fun onMtuChanged2(mtu: Int, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            actualTxMtu = mtu
        }
        callback.onMtuChanged2(mtu, status)
    }

    /**
     * A nonzero notify status posts a disconnect but still reaches the outer callback.
     */
    override fun onNotifyResult(status: Int) {
        if (status != 0) {
            disconnect()
        }
        callback.onNotifyResult(status)
    }

    override fun readChar(serviceUuid: UUID, charUuid: UUID) = sendMsg(MSG_READ, obj = ReadInfo(serviceUuid, charUuid))

    /**
     * Unlike writeInternal, a read refused by the stack also disconnects.
     */
    private fun readInternal(readInfo: ReadInfo) {
        var result = false
        if (bluetoothGatt != null) {
            val bleGattService = bluetoothGatt!!.getService(readInfo.serviceUuid)
            if (bleGattService != null) {
                val bleGattCharacteristic = bleGattService.getCharacteristic(readInfo.charUuid)
                if (bleGattCharacteristic != null) {
                    result = bluetoothGatt!!.readCharacteristic(bleGattCharacteristic)
                }
            }
        }
        if (!result) {
            disconnect()
        }
    }

    /**
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
     * @param newState Connection state. {@link BluetoothProfile#STATE_CONNECTED}
     */
    private fun internalHandleConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int, isDisconnectedByUser: Boolean,
                                                    hasFailedFromConnectRequest: Boolean) {
        // Runs on the main looper, both for real callbacks and for the result checks; both checks
        // are cancelled first so a real callback overrides any pending timeout.
        val newStateStr = GattStatus.stateToString(newState)
        val statusStr = GattStatus.connectionStatusToString(status)
        Log2.error(TAG, "onConnectionStateChange newState=$newStateStr, status=$statusStr, curReconnIndex=$curReconnIndex, canReconn=${canReconn()}, isDisconnectedByUser=$isDisconnectedByUser}")

        handler.removeMessages(MSG_DISCONNECT_RESULT_CHECK)
        handler.removeMessages(MSG_CONNECT_RESULT_CHECK)
        // Anything other than a successful connected state is a failure. Status 0 with state 0
        // from the checks counts as disconnected.
        if (gatt != null && status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            curReconnIndex = 0
            bluetoothGatt = gatt
            connStatus = ConnStatus.CONNECTED
        } else {
            bluetoothGatt?.close()
            bluetoothGatt = null
            // A retry only counts the attempt and re-arms the 15 s check, leaving connStatus at
            // CONNECTING.
            if (!isDisconnectedByUser && hasFailedFromConnectRequest && canReconn()) {
                curReconnIndex++
                handler.sendEmptyMessageDelayed(MSG_CONNECT_RESULT_CHECK, 15 * 1000)
            } else {
                // Giving up clears the current task before dispatch, so the event below goes only
                // to the default handler.
                connStatus = ConnStatus.IDLE
                pauseTask()
                removeCurrentTask()
            }
        }
        // Dispatch happens after connStatus and bluetoothGatt are updated, so handlers see the new
        // state.
        if (!getCurrentHandler().onConnectionStateChange(gatt, status, newState)) {
            if (hasCurrentItem()) {
                getDefaultHandler().onConnectionStateChange(gatt, status, newState)
            }
        }
    }

    /**
     * Always returns true, marking each message as handled.
     */
    private fun handleMsg(msg: Message): Boolean {
        Log2.error(TAG, "handleMsg: ${getEventName(msg.what)},connStatus=$connStatus")
        when (msg.what) {
            MSG_CONNECT -> {
                connectInternal()
            }
            MSG_DISCONNECT -> {
                disconnectInternal()
            }
            MSG_REQUEST_MTU -> {
                requestMtuInternal(msg.obj as Int)
            }
            MSG_DISCOVER_SERVICES -> {
                discoveryServicesInternal()
            }
            MSG_ENABLE_NOTIFY -> {
                enableNotifyInternal(msg.obj as CharacteristicInfo)
            }
            MSG_WRITE -> {
                writeInternal(msg.obj as WriteInfo)
            }
            MSG_READ -> {
                readInternal(msg.obj as ReadInfo)
            }
            MSG_CLOSE -> {
                closeInternal()
            }
            MSG_INIT_CONNECT_INFO_CHECK -> {
                // Fails loudly when the message is processed before a subclass has set
                // connectInfo.
                if (!::connectInfo.isInitialized) {
                    throw RuntimeException("should call initConnectInfo() after constructor")
                }
            }
            MSG_DISCONNECT_RESULT_CHECK -> { // close gatt as disconnect failed
                // Reached only when no state change arrived within 5 s; the forced call closes the
                // gatt, sets IDLE and drops the current task.
                if (connStatus != ConnStatus.IDLE) {
                    internalHandleConnectionStateChange(bluetoothGatt, 0, 0, true, false)
                }
            }
            MSG_CONNECT_RESULT_CHECK -> { // start reconn as connect failed
                // Passing hasFailedFromConnectRequest as true lets
                // internalHandleConnectionStateChange count a retry or give up once reconnTimes is
                // used.
                if (connStatus != ConnStatus.CONNECTED) {
                    internalHandleConnectionStateChange(bluetoothGatt, 0, 0, false, true)
                }
            }
        }
        return true
    }

    private fun getEventName(event: Int): String {
        return when (event) {
            MSG_CONNECT -> "EV_CONNECT"
            MSG_DISCONNECT -> "EV_DISCONNECT"
            MSG_REQUEST_MTU -> "EV_REQUEST_MTU"
            MSG_DISCOVER_SERVICES -> "EV_DISCOVERY_SERVICES"
            MSG_ENABLE_NOTIFY -> "EV_ENABLE_NOTIFY"
            MSG_WRITE -> "EV_WRITE"
            MSG_READ -> "EV_READ"
            MSG_INIT_CONNECT_INFO_CHECK -> "EV_INIT_CONNECT_INFO_CHECK"
            MSG_DISCONNECT_RESULT_CHECK -> "EV_DISCONNECT_RESULT_CHECK"
            MSG_CONNECT_RESULT_CHECK -> "EV_CONNECT_RESULT_CHECK"
            else -> "unknown"
        }
    }

    /**
     * Even a zero delay goes through the message queue, so callers never run the operation inline,
     * and messages due at the same time keep their posting order.
     */
    private fun sendMsg(event: Int, delayMilis: Long = 0L, obj: Any? = null) {
        val msg = Message.obtain(handler, event, obj)
        handler.sendMessageDelayed(msg, delayMilis)
    }

    /**
     * Every queued task and the current one get consumeNext before the queue is cleared.
     */
    private fun cancelAllTask() {
        pauseTask()
        foreach { it.consumeNext() }
        currentItem?.consumeNext()
        clear()
    }

    /**
     * Holds the BLE profile that the no-UUID write reads from; its value is checked by
     * MSG_INIT_CONNECT_INFO_CHECK.
     */
    class ConnectInfo(val bleInfo: BleInfo, val flag: Boolean = false)

    /**
     * Carries one write through msg.obj to writeInternal; writeType is copied onto the
     * characteristic before writing.
     */
    class WriteInfo(val serviceUuid: UUID, val charUuid: UUID, val bytes: ByteArray, val writeType: Int)

    class ReadInfo(val serviceUuid: UUID, val charUuid: UUID)

}
