// Stand-in for the PlayPauseView library (com.ohoussein.playpause), which no registry here serves:
// a view that toggle() flips between play, a green triangle, and pause, two orange bars.
package com.ohoussein.playpause

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class PlayPauseView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var isPlay = true
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Flips the shape at once; the library's view animates between play and pause.
     */
    fun toggle() {
        isPlay = !isPlay
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        if (isPlay) {
            paint.color = Color.rgb(46, 125, 50)
            canvas.drawPath(Path().apply {
                moveTo(w * .25f, h * .2f); lineTo(w * .8f, h / 2); lineTo(w * .25f, h * .8f); close()
            }, paint)
        } else {
            paint.color = Color.rgb(230, 81, 0)
            canvas.drawRect(w * .25f, h * .2f, w * .42f, h * .8f, paint)
            canvas.drawRect(w * .58f, h * .2f, w * .75f, h * .8f, paint)
        }
    }
}
