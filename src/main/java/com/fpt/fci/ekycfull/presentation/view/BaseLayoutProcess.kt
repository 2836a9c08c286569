/*
 * Adds a loading overlay to the base fragment. setupLoadingView must run first to bind the overlay
 * and its two frames, because the lateinit fields throw if read before that. showProgressBar hides
 * the activity's action bar and switch button, shows the overlay and starts the frame animations.
 * stopProgressBar restores the bars and hides the overlay.
 */
package com.fpt.fci.ekycfull.presentation.view

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.fpt.fci.ekycfull.R

abstract class BaseLayoutProcess : BaseFragment() {
    private lateinit var layoutFrame: FrameLayout
    private lateinit var layoutFrame1: FrameLayout

    lateinit var previewLayout: ConstraintLayout

    fun setupLoadingView(view: View) {
        previewLayout = view.findViewById(R.id.layoutLoading)
        layoutFrame = view.findViewById(R.id.layoutFrame)
        layoutFrame1 = view.findViewById(R.id.layoutFrame1)
    }

    fun showProgressBar() {
        (activity as EkycActivity).showActionBar(false)
        (activity as EkycActivity).showSwitchButton(false)
        previewLayout.visibility = View.VISIBLE
        layoutFrame1.startAnimation(
            AnimationUtils.loadAnimation(
                requireContext(),
                R.anim.zoom
            )
        )
        // The zoom-out on layoutFrame starts 500 ms after the zoom on layoutFrame1, so the two
        // animations are staggered. It takes the view's context, which stays once the fragment
        // has left.
        Handler(Looper.getMainLooper()).postDelayed({
            layoutFrame.startAnimation(
                AnimationUtils.loadAnimation(layoutFrame.context, R.anim.zoom_out)
            )
        }, 500)
    }

    fun stopProgressBar() {
        (activity as EkycActivity).showActionBar(true)
        (activity as EkycActivity).showSwitchButton(true)
        // GONE takes the overlay out of layout, and the frame animations are not cancelled here.
        previewLayout.visibility = View.GONE
    }
}
