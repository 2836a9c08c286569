package com.fpt.fci.ekybfull.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Log
import androidx.navigation.NavController
import com.fpt.fci.ekycfull.R
import java.io.File

/**
 * Logging and the small image and screen helpers of the KYB screens.
 */
object Logger {
    private const val TAG = "EkybSDK"

    /** Side of the square crop the detector works on. */
    private const val CROP_SIZE = 640f

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }

    /**
     * Decodes an image file; throws when the file is not an image.
     */
    fun loadBitmap(file: File): Bitmap =
        BitmapFactory.decodeFile(file.absolutePath) ?: throw IllegalArgumentException("Not an image: $file")

    /**
     * Both sizes are in pixels, not dp.
     */
    fun getScreenWidth(context: Context): Float = context.resources.displayMetrics.widthPixels.toFloat()

    fun getScreenHeight(context: Context): Float = context.resources.displayMetrics.heightPixels.toFloat()

    /**
     * Maps a preview frame of the given size onto the detector's square crop.
     */
    fun getTransform(previewWidth: Int, previewHeight: Int): Matrix =
        Matrix().apply { setScale(CROP_SIZE / previewWidth, CROP_SIZE / previewHeight) }

    /**
     * Opens the video step where the graph has one; the KYB graph has none, and then nothing
     * happens.
     */
    fun navigateVideo(activity: Activity, navController: NavController) {
        // videoFragment is an id from the ekycfull R.
        if (navController.graph.findNode(R.id.videoFragment) != null) {
            // runOnUiThread lets this be called from a camera or worker thread.
            activity.runOnUiThread { navController.navigate(R.id.videoFragment) }
        }
    }
}
