package com.fpt.fci.ekycfull.utils

import androidx.camera.core.AspectRatio
import androidx.camera.video.Quality

/**
 * The aspect ratio group of a CameraX quality: SD is 4:3, HD and above 16:9. HIGHEST and LOWEST
 * name no size, so the fallback quality decides for them.
 */
fun getQualityGroupIndex(quality: Quality, fallback: Quality): Int {
    // If fallback is HIGHEST or LOWEST too, it is not SD, so the result is 16:9.
    val sized = if (quality == Quality.HIGHEST || quality == Quality.LOWEST) fallback else quality
    // The result is a CameraX AspectRatio constant.
    return if (sized == Quality.SD) AspectRatio.RATIO_4_3 else AspectRatio.RATIO_16_9
}

/**
 * The same ratio as a ConstraintLayout dimension ratio, width:height, upright in portrait.
 */
fun getAspectRatioString(quality: Quality, fallback: Quality, isPortrait: Boolean): String {
    // Example: SD in portrait gives "3:4", and HD in landscape gives "16:9".
    val (long, short) = if (getQualityGroupIndex(quality, fallback) == AspectRatio.RATIO_4_3) 4 to 3 else 16 to 9
    return if (isPortrait) "$short:$long" else "$long:$short"
}
