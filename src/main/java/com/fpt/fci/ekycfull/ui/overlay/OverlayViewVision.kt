package com.fpt.fci.ekycfull.ui.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.fpt.fci.ekybfull.R

/**
 * Darkens the camera preview outside an oval face frame. rect is that frame in view pixels: 70%
 * of the width, 4:3 upright, its centre at 45% of the height. The frame's stroke is scaled from
 * the design screen width (app:designScreenWidth, 360 by default).
 */
class OverlayViewVision @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Read by others after layout; it stays empty until the first size change.
     */
    val rect = RectF()

    private val designScreenWidth: Float
    private val shade = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(160, 0, 0, 0) }
    private val frame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
    private val path = Path()

    init {
        val values = context.obtainStyledAttributes(attrs, R.styleable.OverlayViewVision)
        // Without the attribute the width is 360, so a 1080-pixel view gets a 12-pixel stroke.
        designScreenWidth = values.getDimension(R.styleable.OverlayViewVision_designScreenWidth, 360f)
        values.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val width = w * 0.7f
        // Example for w 1080: the frame is 756 wide and 1008 tall.
        val height = width * 4 / 3
        val centerY = h * 0.45f
        rect.set((w - width) / 2, centerY - height / 2, (w + width) / 2, centerY + height / 2)
        frame.strokeWidth = 4f * w / designScreenWidth
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Rebuilt on every draw, since rect changes with the view's size.
        path.reset()
        // EVEN_ODD makes the oval a hole in the rectangle, so only the area outside the frame is
        // shaded.
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addOval(rect, Path.Direction.CW)
        canvas.drawPath(path, shade)
        canvas.drawOval(rect, frame)
    }
}
