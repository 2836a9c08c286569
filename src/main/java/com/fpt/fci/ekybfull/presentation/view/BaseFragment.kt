/*
 * Base for screens hosted in EkycActivity: it casts its activity to that type to reach the
 * navigation controller and progress bar, and shares an activity-scoped DefaultViewModel. It also
 * shows a blocking error dialog whose OK handler clears OCR data.
 */
package com.fpt.fci.ekybfull.presentation.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import com.fpt.fci.ekybfull.EkycResult
import com.fpt.fci.ekybfull.R
import com.fpt.fci.ekybfull.presentation.viewmodel.DefaultViewModel
import com.fpt.fci.ekybfull.utils.LogTagged
import com.fpt.fci.ekybfull.utils.Logger

/**
 * Subclasses must be attached to EkycActivity, or the casts below throw.
 */
abstract class BaseFragment : Fragment(), ViewInterface, LogTagged {
    lateinit var btnActionBar: ConstraintLayout
    lateinit var viewFinder: PreviewView

    fun navigateVideo() {
        Logger.navigateVideo(requireActivity(), navController)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides any progress bar still showing whenever a view is created.
        stopProgressBar()
    }


    /**
     * Scoped to the activity, so all these fragments in one activity share one instance.
     */
    val sharedViewModel: DefaultViewModel by activityViewModels()

    /**
     * Resolved on first use and then cached, so it needs the fragment attached.
     */
    val navController: NavController by lazy {
        (activity as EkycActivity).navController
    }

    fun showDialog(errorCode: String?, error: String?) {
        val alertDialog =
            AlertDialog.Builder(requireActivity())

        alertDialog.setTitle(R.string.kyc_kyb)

        // Setting Dialog Message
        alertDialog.setMessage(error ?: getString(R.string.kyc_no_connection))

        // Setting OK Button
        alertDialog.setPositiveButton(
            "OK"
        ) { dialog, which ->
            EkycResult.ocrData = null
            // Only "403" finishes the activity; any other code, or null, just closes the dialog.
            if (errorCode == "403") {
                (activity as EkycActivity).finishWithError(error)
            }
        }
        // Showing Alert Message
        val dialog = alertDialog.create()
        // Back and outside taps cannot skip the OK handler.
        dialog.setCancelable(false)
        val color = sharedViewModel.configContext.optionalParam.color
        // The button exists only once shown, so the colour is set here.
        dialog.setOnShowListener {
            (dialog.getButton(DialogInterface.BUTTON_POSITIVE))
                .setTextColor(color)
        }
        dialog.show()
    }

    fun showProgressBar() {
        (activity as EkycActivity).showProgressBar()
    }

    fun stopProgressBar() {
        (activity as EkycActivity).stopProgressBar()
    }
}
