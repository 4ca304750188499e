package com.cssq.base.util

import android.app.ProgressDialog
import android.content.Context

/** One loading dialog at a time, shown by showLoadingDialog and closed by closeDialog. */
object LoadingUtils {
    private var dialog: ProgressDialog? = null

    fun showLoadingDialog(context: Context, text: String) {
        closeDialog()
        dialog = ProgressDialog.show(context, null, text)
    }

    fun closeDialog() {
        dialog?.dismiss()
        dialog = null
    }
}
