/*
 * Lays 27 labels, A to Z then '#', in equal bands down the view and maps a touch's height to a
 * band, reporting that label only when the band changes; lifting or cancelling clears the
 * remembered band so the next touch reports afresh.
 */
package com.telravio.privacy.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** The letter index at the side of a list: touching a letter reports it. */
class WaveSideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val letters = ('A'..'Z').map { it.toString() } + "#"
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#00BFA5")
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }
    private var listener: ((String) -> Unit)? = null
    private var current = -1

    fun setOnLetterChangeListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val step = height / letters.size.toFloat()
        // Each baseline sits three quarters of the way down its band.
        letters.forEachIndexed { i, letter -> canvas.drawText(letter, width / 2f, step * (i + 0.75f), paint) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            current = -1
            return true
        }
        // With height 540 each band is 20 px; y = 105 gives 5.25, so index 5, 'F'; drags past
        // either edge are clamped to 'A' or '#'.
        val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
        if (index != current) {
            current = index
            listener?.invoke(letters[index])
        }
        return true
    }
}
