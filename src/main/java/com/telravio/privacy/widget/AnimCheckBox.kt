package com.telravio.privacy.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/** A check box whose tick can be set with a short pop. */
class AnimCheckBox(context: Context, attrs: AttributeSet?) : AppCompatCheckBox(context, attrs) {
    fun setChecked(checked: Boolean, animate: Boolean) {
        isChecked = checked
        if (animate) {
            scaleX = 0.7f
            scaleY = 0.7f
            animate().scaleX(1f).scaleY(1f).setDuration(300).start()
        }
    }
}
