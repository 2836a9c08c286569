/*
 * Visits every pixel: luma is read per pixel, and chroma once per 2x2 block, through each plane's
 * row and pixel strides; the colours are collected in one array and written to output in a single
 * setPixels call.
 */
package com.fpt.fci.ekybfull.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.Image

/**
 * Converts a camera frame in YUV_420_888 into an ARGB bitmap of the same size (BT.601).
 */
class YuvConverter(private val context: Context) {

    fun convert(image: Image, output: Bitmap) {
        val (yPlane, uPlane, vPlane) = image.planes
        val width = image.width
        val height = image.height
        val pixels = IntArray(width * height)
        for (row in 0 until height) {
            for (col in 0 until width) {
                val y = yPlane.buffer.get(row * yPlane.rowStride + col * yPlane.pixelStride).toInt() and 0xff
                // One chroma sample covers a 2x2 block, so the pixel at row 3, column 5 reads U
                // and V at (1, 2).
                val chroma = (row / 2) * uPlane.rowStride + (col / 2) * uPlane.pixelStride
                val u = (uPlane.buffer.get(chroma).toInt() and 0xff) - 128
                val v = (vPlane.buffer.get((row / 2) * vPlane.rowStride + (col / 2) * vPlane.pixelStride).toInt() and 0xff) - 128
                // Each channel is clamped to 0..255 before packing with alpha 0xff; output must be
                // mutable and at least width by height.
                val r = (y + 1.402f * v).toInt().coerceIn(0, 255)
                val g = (y - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255)
                val b = (y + 1.772f * u).toInt().coerceIn(0, 255)
                pixels[row * width + col] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height)
    }
}
