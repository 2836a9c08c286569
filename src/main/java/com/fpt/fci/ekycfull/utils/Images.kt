package com.fpt.fci.ekycfull.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.File

/**
 * Decodes a photo and turns it upright as its EXIF orientation says; null when it cannot be
 * decoded.
 */
fun loadRotatedBitmap(file: File): Bitmap? {
    val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return null
    // The orientation is read from the file itself, separately from the decode.
    val degrees = when (ExifInterface(file.absolutePath).getAttributeInt(
        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
    )) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> return bitmap
    }
    val matrix = Matrix().apply { postRotate(degrees) }
    // Builds a new, filtered bitmap; the decoded one is not recycled here.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * Writes the bitmap as a JPEG into the cache folder, for upload beside the liveness file.
 */
fun saveBitmapToCache(context: Context, bitmap: Bitmap): File {
    // A fixed name, so each call overwrites the previous face file.
    val file = File(context.cacheDir, "nfc_face.jpg")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    return file
}

fun Context.getDensity(): Float = resources.displayMetrics.density

fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels
