/*
 * Shows a "searching" dialog with animated dots while connecting to the BLE device keyed by
 * equipProductId, or, where BLE is unsupported, a notice that closes itself after a countdown.
 * show() picks the path, and searchDevice() starts the connection and registers a status callback
 * with BleCenter. Every path ends in dismiss(), which stops the timer and animator, reports
 * isBindSuccess and isBackPressed to dismissListener, unregisters the callback and disconnects
 * unless the device is connected. Those two flags are shared state and must be set before
 * dismiss() reads them.
 */
package app.connection

import android.animation.ValueAnimator
import android.content.Context
import android.os.CountDownTimer
import android.view.WindowManager
import android.widget.TextView
import app.ble.connector.ConnectionStatus
import app.ble.connector.DataType
import app.ble.connector.ModuleType
import app.ble.connector.TransferAction
import app.ble.connector.WatchBandConnectorCallback
import app.ble2.BleCenter
import app.skip.AllDayHeartRate
import app.skip.AllDaySleep
import app.skip.DailySteps
import app.skip.DeviceInfo
import app.sport.data.BleMessages
import app.util.DisplayUtils
import com.elmetra.tvsport.R
import shoe.model.SyncPayload

/**
 * pageType only picks the unsupported-BLE message: "account" selects one text, and any other
 * value, including the empty default, selects the other.
 */
class SearchingEquipDialog(
    context: Context, var equipProductId: String, var pageType: String = ""
) : BaseDialog(context, R.style.Black_80_Dialog) {
    /**
     * Stays false unless a CONNECTED status is seen, so a back press or the countdown path reports
     * failure.
     */
    private var isBindSuccess = false
    private val dotText = arrayOf(".", "..", "...")
    private var valueAnimator: ValueAnimator? = null
    private var timer: CountDownTimer? = null
    private var callback: WatchBandConnectorCallback? = null
    var dismissListener: SearchDialogDismissListener? = null
    /**
     * Set only in onBackPressed, before the dismissal it triggers, so the listener can tell a user
     * cancel from a connection failure.
     */
    private var isBackPressed = false

    interface SearchDialogDismissListener {
        /**
         * Called from dismiss(), once per shown dialog, because of the isShowing guard there.
         */
        fun bindState(isSuccess: Boolean, equipProductId: String, isBackPressed: Boolean = false)
    }

    override fun getLayoutId(): Int {
        // show() checks the same flag to decide which view ids to look up, so each branch only
        // touches views that exist in the layout inflated here.
        return if (BleCenter.bleSupported) {
            R.layout.dialog_search_equip
        } else {
            R.layout.dialog_no_support_ble
        }
    }

    override fun initViews() {

    }

    override fun initWindow() {
        window?.decorView?.setPadding(0, 0, 0, 0)
        // The width is fixed at 420 dp converted to pixels, and the height follows the content.
        val params = window!!.attributes
        params.width = DisplayUtils.dpToPx(420)
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
    }

    /**
     * The animator is created once and reused on later calls. ofInt(0, 3) yields values 0 to 3,
     * and the modulo maps 3 back to index 0, so for example 3 % 3 = 0 shows "." and indexing stays
     * within the three-element array.
     */
    private fun dotAnimation() {
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000)
            valueAnimator!!.repeatCount = ValueAnimator.INFINITE
            valueAnimator!!.addUpdateListener {
                val animatedValue: Int = it.animatedValue as Int
                // This id only exists in dialog_search_equip, which is the layout in use whenever
                // searchDevice() runs.
                findViewById<TextView>(R.id.dialog_search_equip_title_loading_txt).text =
                    dotText[animatedValue % dotText.size]
            }
        }
        valueAnimator!!.start()
    }

    private fun searchDevice() {
        dotAnimation()
        // When already connected, the dialog closes as a success before any callback is created,
        // so dismiss() skips removal and leaves the connection up.
        if (BleCenter.getConnectionStatus(equipProductId) == ConnectionStatus.CONNECTED) {
            isBindSuccess = true
            dismiss()
            return
        }
        // Only onConnectionStatusChange has behaviour, and every other override just calls the
        // interface's default.
        callback = object : WatchBandConnectorCallback {
            override fun onConnectionStatusChange(connectStatus: ConnectionStatus) {
                when (connectStatus) {
                    // still connecting: keep the dialog open and wait for the final status
                    ConnectionStatus.CONNECTING -> return
                    ConnectionStatus.CONNECTED -> {
                        isBindSuccess = true
                    }
                    else -> {
                        isBindSuccess = false
                    }
                }
                dismiss()
            }

            override fun onBindDevice(success: Boolean) {
                super.onBindDevice(success)
            }

            override fun onGetBattery(status: BleMessages.BatteryStatus) {
                super.onGetBattery(status)
            }


            override fun onGetSportData(allDaySports: SyncPayload?) {
                super.onGetSportData(allDaySports)
            }

            override fun onGetAllDayStepData(allDaySteps: MutableList<out DailySteps>?) {
                super.onGetAllDayStepData(allDaySteps)
            }

            override fun onGetAllDayHeartData(allDayHeartRates: MutableList<out AllDayHeartRate>?) {
                super.onGetAllDayHeartData(allDayHeartRates)
            }

            override fun onGetSleepData(allDaySleeps: MutableList<out AllDaySleep>?) {
                super.onGetSleepData(allDaySleeps)
            }

            override fun onReadFlash(dataType: DataType, hexString: ByteArray) {
                super.onReadFlash(dataType, hexString)
            }

            override fun onGetDialPlate(cur: Int, total: Int) {
                super.onGetDialPlate(cur, total)
            }

            override fun onSetDialPlate(code: Int) {
                super.onSetDialPlate(code)
            }

            override fun onSetAllDayHeartDetectResult(code: Int) {
                super.onSetAllDayHeartDetectResult(code)
            }

            override fun onSetLimitedHeart(code: Int) {
                super.onSetLimitedHeart(code)
            }

            override fun onSetSitLong(code: Int) {
                super.onSetSitLong(code)
            }

            override fun onSetSleepDetectResult(code: Int) {
                super.onSetSleepDetectResult(code)
            }

            override fun onSetAlarmClock(code: Int) {
                super.onSetAlarmClock(code)
            }

            override fun onSetMsgPush(code: Int) {
                super.onSetMsgPush(code)
            }

            override fun onSetRaiseToWake(code: Int) {
                super.onSetRaiseToWake(code)
            }

            override fun onSetSportsNotify(code: Int) {
                super.onSetSportsNotify(code)
            }

            override fun onSetSportsAutoPause(code: Int) {
                super.onSetSportsAutoPause(code)
            }

            override fun onSetSportsBtnFunc(code: Int) {
                super.onSetSportsBtnFunc(code)
            }

            override fun onSportDataProcessError(errorCode: Int, errorData: String) {
                super.onSportDataProcessError(errorCode, errorData)
            }

            override fun onSyncDataFinished() {
                super.onSyncDataFinished()
            }

            override fun onEndPhoneCallReq() {
                super.onEndPhoneCallReq()
            }

            override fun onSensorData(sensorData: BleMessages.MotionMatrix) {
                super.onSensorData(sensorData)
            }

            override fun onSportOrTrainingControlReq(action: TransferAction) {
                super.onSportOrTrainingControlReq(action)
            }

            override fun onGetDeviceInfo(info: DeviceInfo) {
                super.onGetDeviceInfo(info)
            }

            override fun onOtaResult(reason: ModuleType, state: Int) {
                super.onOtaResult(reason, state)
            }

            override fun onCheckAGPS(enable: Boolean) {
                super.onCheckAGPS(enable)
            }

            override fun onMaxMtuResult(mtu: Int, maxProt: Int) {
                super.onMaxMtuResult(mtu, maxProt)
            }

        }
        // The callback is registered under the same equipProductId key that dismiss() uses to
        // remove it.
        BleCenter.connect (equipProductId)
        BleCenter.addWatchBandConnectorCallback(equipProductId, callback as WatchBandConnectorCallback)
    }

    override fun dismiss() {
        // Reported once: a back press, the no-Bluetooth countdown and a late status may each reach here.
        if (!isShowing) return
        // super.dismiss() runs first, so isShowing turns false and any re-entrant call returns at
        // the guard.
        super.dismiss()
        // Cancelling here stops a pending countdown onFinish and further dot updates after the
        // window is gone.
        timer?.cancel()
        valueAnimator?.cancel()
        dismissListener?.bindState(isBindSuccess, equipProductId, isBackPressed)
        callback?.let {
            BleCenter.removeWatchBandConnectorCallback(equipProductId, it)
        }
        // A failed or abandoned attempt is torn down, while a successful connection is kept for
        // the caller.
        if (BleCenter.getConnectionStatus(equipProductId) != ConnectionStatus.CONNECTED)
            BleCenter.disconnect(equipProductId)
    }

    override fun onBackPressed() {
        // Dialog.onBackPressed cancels a cancelable dialog, which leads into dismiss(), so the
        // flag must be set before that call.
        isBackPressed = true
        super.onBackPressed()
    }

    override fun show() {
        // super.show() comes first so that views exist and isShowing is true, which the immediate
        // dismiss() in searchDevice() needs.
        super.show()
        if (BleCenter.bleSupported) {
            searchDevice()
        } else {
            findViewById<TextView>(R.id.dialog_no_support_title_txt).text = if (pageType == "account") {
                "当前电视的蓝牙设备不支持连接智能装备"
            } else {
                "当前电视的蓝牙设备不支持互动式课程"
            }
            // A 4000 ms timer with 1000 ms ticks. Integer division gives the whole seconds left,
            // for example 2999 / 1000 = 2. onFinish closes the dialog with isBindSuccess still
            // false.
            timer = object : CountDownTimer(4000, 1000) {
                override fun onFinish() {
                    dismiss()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // The safe call skips the update if the view is not found.
                    findViewById<TextView>(R.id.dialog_no_support_timer_txt)?.run {
                        text =
                            String.format(loadString(R.string.dialog_no_support_device_timer), millisUntilFinished / 1000)
                    }

                }
            }
            timer!!.start()
        }
    }
}
