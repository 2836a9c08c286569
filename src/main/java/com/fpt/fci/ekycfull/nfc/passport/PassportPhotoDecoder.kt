package com.fpt.fci.ekycfull.nfc.passport

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Turns the face image bytes of DG2 into a bitmap; null when the platform cannot decode them.
 */
object PassportPhotoDecoder {
    /**
     * Null for any format BitmapFactory cannot decode, and for empty bytes.
     */
    fun decode(context: Context, bytes: ByteArray): Bitmap? =
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
