package com.fpt.fci.ekycfull.presentation.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.domain.FlowStep
import com.fpt.fci.ekycfull.presentation.viewmodel.EkycFlowViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import kotlinx.coroutines.launch

class DocumentFragment : CameraFragment() {
    private val sharedViewModel: EkycFlowViewModel by activityViewModels()
    private lateinit var titleTextView: TextView
    private lateinit var frontTextView: TextView
    private lateinit var switchLayout: ConstraintLayout
    private lateinit var fab: FloatingActionButton
    private val handler = Handler(Looper.getMainLooper())

    private fun capturePhoto() {
        val type = sharedViewModel.currentStep
        // The file is named after the current step, so the front and back images are kept as
        // separate files.
        takePicture((activity as EkycActivity).getFile(type.name))
    }

    private fun getFrontTitle(): String {
        return if (sharedViewModel.currentStep == FlowStep.Front) {
            resources.getString(R.string.front_title)
        } else {
            resources.getString(R.string.back_title)
        }
    }

    private fun navigate(file: File) {
        // A late callback from an instance whose view is gone (the Front screen once the Back
        // screen has replaced it) is dropped, so its photo is not stored under the new step.
        view ?: return
        // The file is stored under the current step before navigating, so the preview or the next
        // side can read it.
        sharedViewModel.putStepFile(sharedViewModel.currentStep, file)
        // Navigation runs only while this fragment is the current destination, so a second capture
        // callback after leaving does not navigate twice.
        if (navController.currentDestination?.id == R.id.documentFragment) {
            if (sharedViewModel.currentStep == FlowStep.Front) {
                // Non-passport documents with country "vi" capture another side before the preview
                if (sharedViewModel.requireConfigContext().requiredParam.documentType != BaseConfig.DocumentType.PASSPORT
                    && sharedViewModel.requireConfigContext().optionalParam.country == "vi"
                ) {
                    // The step advances after navigating, so the new instance of this fragment
                    // reads Back only once it is shown; setup then shows the switch prompt.
                    navController.navigate(R.id.documentFragment)
                    sharedViewModel.advanceStep()
                } else {
                    navController.navigate(R.id.previewFragment)
                }

            } else {
                navController.navigate(R.id.previewFragment)
            }
        }
    }

    private fun setup(view: View) {
        fab = view.findViewById<FloatingActionButton>(R.id.fab)
        // In auto mode the button is hidden, and the Back step's delayed callback keeps it so.
        if (sharedViewModel.requireConfigContext().optionalParam.autoMode) {
            fab.hide()
        } else {
            fab.show()
        }
        fab.setOnClickListener {
            capturePhoto()
        }
        viewFinder = view.findViewById(R.id.viewFinder)
        titleTextView = view.findViewById(R.id.titleTextView)
        frontTextView = view.findViewById(R.id.tvFrontBack)
        switchLayout = view.findViewById(R.id.switchLayout)
        titleTextView.text = (activity as EkycActivity).documentTitle
        frontTextView.text = getFrontTitle()

        if (sharedViewModel.currentStep == FlowStep.Back) {
            (activity as EkycActivity).showActionBar(false)
            fab.visibility = View.GONE
            switchLayout.visibility = View.VISIBLE
            // On the Back step the prompt hides the action bar and the capture button for a delay
            // read from a string resource, which must parse as a Long in milliseconds. Leaving the
            // screen first drops the callback (onDestroyView).
            handler.postDelayed({
                (activity as EkycActivity).showActionBar(true)
                switchLayout.visibility = View.GONE
                if (!sharedViewModel.requireConfigContext().optionalParam.autoMode) fab.visibility = View.VISIBLE
            }, getString(R.string.switch_document_time).toLong())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.document_fragment_new, container, false)
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onTakePictureCompleted(file: File) {
        navigate(file)
    }

    override fun onStoppedRecordVideo(file: File) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup(view)
        // The camera starts only after the view finder has been laid out.
        viewFinder.post {
            viewLifecycleOwner.lifecycleScope.launch {
                startCamera(true)
            }
        }
    }
}
