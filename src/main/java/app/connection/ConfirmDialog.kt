/*
 * Shows a two-choice dialog whose message and button texts come from the constructor. They are
 * written into the views each time the dialog is shown. Either button first dismisses the dialog
 * and then runs its own action.
 */
package app.connection

import android.content.Context
import android.widget.TextView
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ElmetraFocusButton

/**
 * A question with two choices: each button closes the dialog, then runs its action.
 */
class ConfirmDialog(
    context: Context,
    private val message: String,
    private val firstText: String,
    private val secondText: String,
    private val firstAction: () -> Unit,
    private val secondAction: () -> Unit
) : BaseDialog(context, R.style.common_dialog) {

    override fun getLayoutId(): Int = R.layout.dialog_confirm

    /**
     * Left empty because the texts are filled in show(), not here.
     */
    override fun initViews() {
    }

    override fun initWindow() {
        setBackgroundColorRes(R.color.common_transparent)
    }

    /**
     * The views are looked up and filled after super.show(), on every show, so a reused dialog
     * shows its constructor values again.
     */
    override fun show() {
        super.show()
        findViewById<TextView>(R.id.confirmMessageTxt).text = message
        findViewById<ElmetraFocusButton>(R.id.confirmFirstBtn).apply {
            text = firstText
            setOnClickListener {
                // Dismissing before the action means the dialog is already closed when the action
                // runs, even if that action opens something else.
                dismiss()
                firstAction()
            }
        }
        findViewById<ElmetraFocusButton>(R.id.confirmSecondBtn).apply {
            text = secondText
            setOnClickListener {
                dismiss()
                secondAction()
            }
            // Focus starts on the second button, so pressing OK without moving picks the second
            // choice.
            requestFocus()
        }
    }
}
