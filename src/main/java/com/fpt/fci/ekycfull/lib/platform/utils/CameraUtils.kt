/*
 * Reports whether the device has any camera flash. The package-manager feature flag is checked
 * first; when it is absent, each camera listed by CameraManager is queried for
 * FLASH_INFO_AVAILABLE, and the first true result ends the search.
 */
package com.fpt.fci.ekycfull.lib.platform.utils

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.fragment.app.FragmentActivity

object CameraUtils {

  fun hasFlash(context: FragmentActivity): Boolean {
    if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
      return true
    }

    val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    val cameraIdList = cameraManager.cameraIdList
    for (cameraId in cameraIdList) {
      val characteristics = cameraManager.getCameraCharacteristics(cameraId)
      val flashInfo = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
      // Comparing against true counts a null characteristic as no flash.
      if (true == flashInfo) {
        return true
      }
    }
    return false
  }
}
