package com.fpt.fci.ekycfull.ui.overlay

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * Draws graphics given in camera image coordinates over the preview. setImageSourceInfo gives
 * the analysed image's upright size; graphics map points into this view with the same scale and
 * centre crop as the preview, mirrored for the front camera.
 */
class GraphicOverlayKit @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val graphics = ArrayList<Graphic>()
    private var imageWidth = 0
    private var imageHeight = 0
    private var isImageFlipped = false

    /**
     * With no overlay, points pass through unchanged.
     */
    abstract class Graphic(private val overlay: GraphicOverlayKit?) {
        abstract fun draw(canvas: Canvas)

        fun translateX(x: Float): Float {
            val view = overlay ?: return x
            // Example: a 480x640 image in a 1080x1920 view gives scale max(2.25, 3.0) = 3.0. The
            // image is then 1440 wide, offsetX is 180, and x 240 maps to 540.
            val mapped = x * view.scale() - view.offsetX()
            // Mirroring is applied after scaling, about the view's width.
            return if (view.isImageFlipped) view.width - mapped else mapped
        }

        fun translateY(y: Float): Float {
            val view = overlay ?: return y
            return y * view.scale() - view.offsetY()
        }
    }

    fun setImageSourceInfo(imageWidth: Int, imageHeight: Int, isFlipped: Boolean) {
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        this.isImageFlipped = isFlipped
        // postInvalidate, so this may be called from an analysis thread.
        postInvalidate()
    }

    fun clear() {
        // Locked because clear and add may run off the UI thread while onDraw iterates the list.
        synchronized(graphics) { graphics.clear() }
        postInvalidate()
    }

    fun add(graphic: Graphic) {
        // Does not redraw on its own; the graphic shows at the next invalidate.
        synchronized(graphics) { graphics.add(graphic) }
    }

    /**
     * Before setImageSourceInfo the sizes are 0, so scale falls back to 1 and never divides by
     * zero. Taking the larger ratio fills the view and crops the overflow.
     */
    private fun scale(): Float =
        if (imageWidth == 0 || imageHeight == 0) 1f
        else maxOf(width.toFloat() / imageWidth, height.toFloat() / imageHeight)

    private fun offsetX(): Float = (imageWidth * scale() - width) / 2

    private fun offsetY(): Float = (imageHeight * scale() - height) / 2

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(graphics) { graphics.forEach { it.draw(canvas) } }
    }
}
