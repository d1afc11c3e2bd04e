/*
 * Asks for confirmation before logging out, using the shared confirm layout. The first button
 * dismisses the dialog and then calls the listener set through setLogoutListener. The second
 * button only dismisses it, and focus starts on the second button.
 */
package app.connection

import android.content.Context
import android.widget.TextView
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ElmetraFocusButton

/**
 * Asks before logging out: "退出登录" closes the dialog and tells the listener, "取消" only closes it.
 */
class LogoutDialog(context: Context) : BaseDialog(context, R.style.common_dialog) {
    /**
     * This stays null until a listener is set, so a logout click before then only closes the
     * dialog.
     */
    private var logoutListener: LogoutListener? = null

    interface LogoutListener {
        fun logout()
    }

    fun setLogoutListener(listener: LogoutListener) {
        logoutListener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_confirm

    /**
     * Unlike ConfirmDialog, the texts here are fixed string resources filled once during view
     * setup.
     */
    override fun initViews() {
        findViewById<TextView>(R.id.confirmMessageTxt).setText(R.string.account_logout_message)
        findViewById<ElmetraFocusButton>(R.id.confirmFirstBtn).apply {
            setText(R.string.account_logout)
            setOnClickListener {
                dismiss()
                logoutListener?.logout()
            }
        }
        findViewById<ElmetraFocusButton>(R.id.confirmSecondBtn).apply {
            setText(R.string.account_logout_cancel)
            setOnClickListener { dismiss() }
            // Focus starts on cancel, so confirming the logout needs a move to the first button.
            requestFocus()
        }
    }

    override fun initWindow() {
        setBackgroundColorRes(R.color.common_transparent)
    }
}
