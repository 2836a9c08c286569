/*
 * Shows the captured document photo for review before upload and lets the user retake it or submit
 * it. setup binds the views and adds front/back tabs for non-passport documents with country "vi".
 * It also observes the upload view model's finished and error LiveData. Tapping next posts
 * finished=false, which shows the progress bar, and then starts the upload. When finished turns
 * true, displayResult reads the static OCR data and either shows an error dialog or moves on.
 * navigate advances the shared step once, or twice for Vietnamese identity cards, before opening
 * the NFC or video screen.
 */
package com.fpt.fci.ekycfull.presentation.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.domain.FlowStep
import com.fpt.fci.ekycfull.presentation.viewmodel.DocumentUploadViewModel
import com.fpt.fci.ekycfull.presentation.viewmodel.EkycFlowViewModel
import com.fpt.fci.ekycfull.utils.loadRotatedBitmap

class PreviewFragment : BaseLayoutProcess() {
    private lateinit var recaptureButton: TextView
    private lateinit var nextButton: TextView
    private lateinit var previewImageView: ImageView
    private lateinit var tvFront: TextView
    private lateinit var frameLayout: FrameLayout
    private lateinit var tvBack: TextView
    /**
     * Activity-scoped, so the step files, current step and config outlive this fragment; the
     * upload view model below is scoped to this fragment only.
     */
    private val sharedViewModel: EkycFlowViewModel by activityViewModels()
    private val documentViewModel: DocumentUploadViewModel by viewModels()

    override val viewModel get() = documentViewModel


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.preview_fragment_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup(view)
    }

    /**
     * Does nothing when the OCR data or its errorCode is null, so the progress bar keeps spinning
     * until a result with a code arrives. A nonzero code must come with a non-null errorMessage,
     * because it is force-unwrapped.
     */
    private fun displayResult() {

        val ocrData = DocumentUploadViewModel.getOcrData()
        println("result current " + ocrData?.errorCode)
        ocrData?.apply {
            if (this.errorCode != null) {
                if (this.errorCode != "0") {
                    stopProgressBar()
                    showDialog(this.errorMessage!!)
                } else {
                    navigate()
                }
            }

        }


    }

    /**
     * Passes a null theme, so the color comes straight from the resources without theme attributes
     * applied.
     */
    private fun getColor(id: Int) = resources.getColor(id, null)

    private fun goToNextStep() {
        // Posting false first makes the finished observer show the progress bar before the upload
        // runs. The front file must exist (force-unwrapped), while the back file may be null.
        documentViewModel.postFinished(false)
        documentViewModel.uploadDocument(
            sharedViewModel.getStepFile(FlowStep.Front)!!,
            sharedViewModel.getStepFile(FlowStep.Back),
            sharedViewModel.requireConfigContext()
        )
    }

    private fun navigate() {
        // The guard skips the step and the navigation when another transition already left this
        // screen, so a repeated result neither advances nor navigates twice.
        if (navController.currentDestination?.id == R.id.previewFragment) {
            sharedViewModel.advanceStep()
            // Example: IDENTITY_CARD with country "vi", case 2, an OCR "Type" containing "8" and
            // NFC support advances the step once and opens NFC. The same card with case 1 advances
            // twice and opens video. Any other document or country advances once, then video.
            if (sharedViewModel.requireConfigContext().requiredParam.documentType.name == BaseConfig.DocumentType.IDENTITY_CARD.name
                && sharedViewModel.requireConfigContext().optionalParam.country == "vi"
            ) {
                if (sharedViewModel.requireConfigContext().requiredParam.case > 1) {
                    if (EkycFlowViewModel.getOcrValue("Type").contains("8")) {
                        // Assumes the host activity is EkycActivity; any other host throws
                        // ClassCastException here.
                        if ((activity as EkycActivity).isNFCSupported()) {
                            navController.navigate(R.id.nfcFragment)
                            return
                        }

                    }
                }
                sharedViewModel.advanceStep()
            }
            navigateVideo()
        }
    }

    private fun recapture() {
        // The current step's file is removed before the destination check, so it is deleted even
        // when no navigation follows.
        sharedViewModel.removeStepFile(sharedViewModel.currentStep)
        if (navController.currentDestination?.id == R.id.previewFragment) {
            // Always restarts capture from Front, whichever step was current.
            sharedViewModel.updateCurrentStep(FlowStep.Front)
            navController.navigate(R.id.documentFragment)
        }
    }

    private fun setImage(step: FlowStep) {
        // Both caches are off, so each call reads the step's file again instead of showing a
        // cached image from an earlier load.
        Glide.with(this)
            .load(sharedViewModel.getStepFile(step))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .transition(DrawableTransitionOptions.withCrossFade())
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Fallback when Glide cannot decode the file: loadRotatedBitmap decodes it
                    // instead and the result is cropped to fill the view. If the step has no file,
                    // the view is left unchanged.
                    sharedViewModel.getStepFile(step)?.let { file ->
                        val rotatedBitmap = loadRotatedBitmap(file)
                        previewImageView.setImageBitmap(rotatedBitmap)
                        previewImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                    // Returning true marks the failure as handled, so Glide does not also apply
                    // its own error handling to the target.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide put the drawable into the view with the
                    // cross-fade.
                    return false
                }

            })
            .into(previewImageView)
    }

    private fun setup(view: View) {
        setupLoadingView(view)
        recaptureButton = view.findViewById(R.id.recaptureButton)
        nextButton = view.findViewById(R.id.nextButton)
        frameLayout = view.findViewById(R.id.frameLayout)
        previewImageView = view.findViewById(R.id.previewImageView)
        tvBack = view.findViewById(R.id.tvBack)
        tvFront = view.findViewById(R.id.tvFront)
        // Passports and non-"vi" configs get no tabs and only ever show the front image.
        if (sharedViewModel.requireConfigContext().requiredParam.documentType != BaseConfig.DocumentType.PASSPORT && sharedViewModel.requireConfigContext().optionalParam.country == "vi") {
            tvFront.visibility = View.VISIBLE
            tvBack.visibility = View.VISIBLE
            // The tapped tab gets the blue background with white text, and the other tab gets
            // white with the main color.
            tvFront.setOnClickListener {
                setImage(FlowStep.Front)
                tvFront.setBackgroundResource(R.drawable.bg_blue_sdk)
                tvBack.setBackgroundResource(R.drawable.bg_white_sdk)
                tvFront.setTextColor(getColor(R.color.white))
                tvBack.setTextColor(getColor(R.color.main_color))
            }
            tvBack.setOnClickListener {
                setImage(FlowStep.Back)
                tvFront.setBackgroundResource(R.drawable.bg_white_sdk)

                tvBack.setBackgroundResource(R.drawable.bg_blue_sdk)

                tvFront.setTextColor(getColor(R.color.main_color))
                tvBack.setTextColor(getColor(R.color.white))


            }
        }

        recaptureButton.setOnClickListener { recapture() }
        nextButton.setOnClickListener { goToNextStep() }

        // Observers are tied to the view lifecycle, so they stop when the view is destroyed even
        // if the fragment survives.
        documentViewModel.finishedLiveData.observe(viewLifecycleOwner) {
            if (!it) {
                showProgressBar()
            } else if (it) {
                displayResult()
            }
        }
        documentViewModel.errorLiveData.observe(viewLifecycleOwner) {
            if (it) {
                stopProgressBar()
                showDialog(getString(R.string.ekyc_no_connection))
                // Resetting the flag keeps a re-delivered true value from showing the
                // no-connection dialog again.
                documentViewModel.postError(false)
            }
        }
        setImage(FlowStep.Front)
    }

    private fun showDialog(error: String) {
        // The dialog is not cancelable, so only OK dismisses it. That makes the OK handler the one
        // place where a 403 result ends the flow.
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.check_id_card)
        builder.setMessage(error)
        builder.setPositiveButton("OK") { _, _ ->
            if (DocumentUploadViewModel.getOcrData()?.errorCode == "403") {
                (activity as EkycActivity).finishWithError(getString(R.string.ekyc_error))
            }
            // Runs on every OK press, 403 or not, after the optional finish call.
            EkycResult.ocrData = null
        }
        val dialog = builder.create()
        dialog.setCancelable(false)
        val color = sharedViewModel.requireConfigContext().optionalParam.color
        // The positive button exists only once the dialog is shown, so the configured color is
        // applied in the show listener.
        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setTextColor(color)
        }
        dialog.show()
    }
}
