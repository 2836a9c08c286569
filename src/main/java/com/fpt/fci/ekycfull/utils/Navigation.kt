package com.fpt.fci.ekycfull.utils

import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import com.fpt.fci.ekycfull.R

/**
 * Opens the liveness step (the recording screen, which also takes the selfie in PHOTO mode) on
 * the UI thread, unless it is already shown.
 */
fun FragmentActivity.navigateToVideo(navController: NavController) {
    // The destination check runs inside the UI block, so a second call queued behind the first
    // finds the video screen already shown.
    runOnUiThread {
        if (navController.currentDestination?.id != R.id.videoFragment) {
            navController.navigate(R.id.videoFragment)
        }
    }
}
