/*
 * Cancels the countdown first. Error code 1 marks the shared view model completed and opens
 * videoFragment1. Any other code goes to videoFragment, unless that is already the current
 * destination.
 */
package com.fpt.fci.ekycfull.presentation.view

import com.fpt.fci.ekycfull.R

internal fun VideoFragmentVisionX.navigateOnCameraError(errorCode: Int) {
    countDownTimer.cancel()
    if (errorCode == 1) {
        sharedViewModel.markCompleted()
        navController.navigate(R.id.videoFragment1)
    } else {
        when (navController.currentDestination?.id) {
            R.id.videoFragment -> {
                return
            }

            else -> {
                navController.navigate(R.id.videoFragment)
            }
        }
    }
}
