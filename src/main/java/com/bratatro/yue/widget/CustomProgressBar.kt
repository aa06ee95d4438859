/*
 * A horizontal ProgressBar with a maximum of 100 that paints a centred line of white text over the
 * bar after the platform has drawn the bar; setProgressText stores the text and redraws.
 */
package com.bratatro.yue.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * Horizontal progress bar (0-100) with a line of text drawn in its middle.
 */
class CustomProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
    private var progressText = ""
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        // This is ten sp in pixels: with a scaledDensity of 3 the text size is 30 px.
        textSize = 10 * resources.displayMetrics.scaledDensity
    }

    init {
        max = 100
    }

    fun setProgressText(text: String) {
        progressText = text
        invalidate()
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Centres the glyphs vertically. With ascent -12 and descent 4, the baseline sits 4 px
        // below the middle.
        val y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(progressText, width / 2f, y, textPaint)
    }
}
