/*
 * Shows toasts on Utils.app, which ProjectConfig.init must have set first.
 */
package com.cssq.base.util

import android.widget.Toast

object ToastUtil {
    fun showShort(text: String) = Toast.makeText(Utils.app, text, Toast.LENGTH_SHORT).show()

    fun showLong(text: String) = Toast.makeText(Utils.app, text, Toast.LENGTH_LONG).show()
}
