/*
 * Base class for dialogs that load a layout chosen by the subclass in onCreate. The dialogs can be
 * closed with back or an outside touch, and each one is its own show and dismiss listener, so
 * subclasses must implement onShow and onDismiss.
 */
package cn.weldabex.wcsf.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import cn.weldabex.wcsf.R

abstract class BaseDialog @JvmOverloads constructor(context: Context, themeResId: Int = R.style.Dialog) : Dialog(context, themeResId), DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        setOnShowListener(this)
        // Calling setOnShowListener or setOnDismissListener again later replaces the dialog's own
        // callbacks.
        setOnDismissListener(this)
    }

    /**
     * Layout resource id that onCreate passes to setContentView.
     */
    protected abstract fun getContentViewId(): Int

    protected fun toast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
    }

    /**
     * Starts the given activity from the context the dialog was built with.
     */
    fun startActivity(clazz: Class<*>) {
        val intent = Intent(context, clazz)
        context.startActivity(intent)
    }

}
