/*
 * Base for eKYC fragments that share EkycActivity's navController and its route to the video step.
 * When a view is created, it shows the activity's switch button. viewFinder and btnActionBar are
 * lateinit, so they must be assigned before they are read.
 */
package com.fpt.fci.ekycfull.presentation.view

import android.os.Bundle
import android.view.View
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.fpt.fci.ekycfull.utils.SimpleNameProvider
import com.fpt.fci.ekycfull.utils.navigateToVideo

abstract class BaseFragment : Fragment(),
    SimpleNameProvider,
    ViewInterface {

    fun navigateVideo() {
        println("current NFC onCreateView navigateVideo")
        requireActivity().navigateToVideo(navController)
    }

    /**
     * The cast needs the host activity to be an EkycActivity, and it runs only on first access.
     */
    val navController by lazy { (activity as EkycActivity).navController }
    lateinit var viewFinder: PreviewView
    lateinit var btnActionBar: ConstraintLayout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as EkycActivity).showSwitchButton()
    }
}
