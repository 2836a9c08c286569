/*
 * Navigates to videoFragment after a camera disconnect, unless it is already the current
 * destination, so it is not pushed twice.
 */
package com.fpt.fci.ekycfull.presentation.view

import com.fpt.fci.ekycfull.R

internal fun VideoFragmentVisionX.navigateOnCameraDisconnected() {
    when (navController.currentDestination?.id) {
        R.id.videoFragment -> {
            return
        }
        else -> {
            navController.navigate(R.id.videoFragment)
        }
    }
}
