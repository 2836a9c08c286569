/*
 * Draws one detected face's bounding box as a green four-pixel outline over the preview, mapping
 * the box from camera image coordinates into overlay coordinates through the Graphic translate
 * helpers.
 */
package com.fpt.fci.ekycfull.ui.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.mlkit.vision.face.Face

/**
 * Outlines a detected face on the overlay.
 */
class FaceGraphic(overlay: GraphicOverlayKit?, private val face: Face) : GraphicOverlayKit.Graphic(overlay) {

    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.GREEN
    }

    override fun draw(canvas: Canvas) {
        val box = face.boundingBox
        val left = translateX(box.left.toFloat())
        val right = translateX(box.right.toFloat())
        // With a mirrored front camera, translateX swaps the two sides, so minOf and maxOf keep
        // the left edge the smaller value.
        canvas.drawRect(minOf(left, right), translateY(box.top.toFloat()), maxOf(left, right), translateY(box.bottom.toFloat()), paint)
    }
}
