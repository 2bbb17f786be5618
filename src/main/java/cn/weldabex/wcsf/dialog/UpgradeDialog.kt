/*
 * Shows an upgrade prompt with a message and confirm and cancel buttons. Callers use
 * show(messageText, listener), which saves both and then opens the dialog. onShow then puts the
 * message into the layout and wires the two buttons. Each button tells the listener true or false,
 * then dismisses the dialog.
 */
package cn.weldabex.wcsf.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView

import cn.weldabex.wcsf.R

class UpgradeDialog(context: Context) : Dialog(context, R.style.Dialog), DialogInterface.OnShowListener {

    /**
     * Both fields are read only in onShow, so they must be set before show() runs.
     */
    private var messageText: String? = null
    private var onClickListener: UpgradeDialog.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_upgrade)
        // Dialog runs onCreate on the first show, before the show callback fires, so this listener
        // is in place for the first display and every later one.
        setOnShowListener(this)
    }

    override fun onShow(dialog: DialogInterface?) {
        val messageTextView = findViewById<TextView>(R.id.message)
        messageTextView.text = messageText
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            // A null listener is allowed; the button then only dismisses the dialog.
            if (onClickListener != null) {
                onClickListener!!.onClick(this@UpgradeDialog, true)
            }
            dismiss()
        }

        findViewById<TextView>(R.id.cancel).setOnClickListener {
            if (onClickListener != null) {
                onClickListener!!.onClick(this@UpgradeDialog, false)
            }
            dismiss()
        }
    }

    fun show(messageText: String?, onClickListener: UpgradeDialog.OnClickListener?) {
        this.messageText = messageText
        this.onClickListener = onClickListener
        show()
    }

    interface OnClickListener {
        /**
         * confirm is true for the confirm button and false for cancel.
         */
        fun onClick(upgradeDialog: UpgradeDialog?, confirm: Boolean)
    }
}
