/*
 * Captures the liveness sample for the eKYC flow and submits it for checking. When livenessType is
 * PHOTO it takes a still selfie; otherwise it records a video that a five-second countdown stops.
 * A finished recording is stored in the activity-scoped EkycFlowViewModel and passed to
 * EkycViewModel.submitLiveness. The fragment then watches the fragment-scoped view model's
 * LiveData: a "200" code ends the flow, and any other outcome shows an error through showDialog.
 * sharedViewModel.retryCount, checked against optionalParam.limit, decides whether the user may
 * try again or the activity ends with an error.
 */
package com.fpt.fci.ekycfull.presentation.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.domain.BaseConfig.LivenessType
import com.fpt.fci.ekycfull.domain.FlowStep
import com.fpt.fci.ekycfull.presentation.viewmodel.EkycFlowViewModel
import com.fpt.fci.ekycfull.presentation.viewmodel.EkycViewModel
import com.fpt.fci.ekycfull.ui.overlay.OverlayViewVision
import com.fpt.fci.ekycfull.utils.saveBitmapToCache
import java.io.File
import kotlinx.coroutines.launch

class VideoFragment : CameraFragment() {

    /**
     * viewModel is scoped to this fragment, while sharedViewModel is scoped to the activity, so
     * currentStep, retryCount and the step files are shared with the other screens of the same
     * activity.
     */
    override val viewModel: EkycViewModel by viewModels()
    private val sharedViewModel: EkycFlowViewModel by activityViewModels()
    lateinit var previewLayoutError: ConstraintLayout
    private lateinit var tvPose: TextView
    private lateinit var tvErr: TextView
    private lateinit var tvTry: TextView
    private lateinit var imgFrame: ImageView
    private lateinit var imgFrame1: ImageView
    lateinit var displayLayout: FrameLayout
    lateinit var countDownTextView: TextView
    private lateinit var fab: com.google.android.material.floatingactionbutton.FloatingActionButton
    private lateinit var titleTextView: TextView
    private lateinit var suggestionTextView: TextView
    private lateinit var layoutGuide: FrameLayout
    private lateinit var scannerOverlay: OverlayViewVision
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.video_fragment_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup(view)
        observeViewModel()

    }

    /**
     * Stores the recording under VideoCheckLive, shows the progress bar, and then starts the
     * liveness submission.
     */
    override fun onStoppedRecordVideo(file: File) {
        sharedViewModel.putStepFile(FlowStep.VideoCheckLive, file)
        showProgressBar()
        checkLiveNessType()
    }

    /**
     * On the photo path the file is stored under Selfie and previewLayout is shown, but no
     * liveness submission starts here.
     */
    override fun onTakePictureCompleted(file: File) {
        sharedViewModel.putStepFile(FlowStep.Selfie, file)
        fab.visibility = View.GONE
        previewLayout.visibility = View.VISIBLE
        stopProgressBar()
    }

    /**
     * Navigates only when the stored result has a code. Otherwise it shows the result's message in
     * a dialog, and it does nothing if the message is also null.
     */
    private fun goToResultFragment() {
        EkycResult.liveData?.code?.let {
            navigate()
        } ?: EkycResult.liveData?.message?.let { showDialog(it) }
    }

    private fun capture() {
        if (sharedViewModel.requireConfigContext().requiredParam.livenessType == LivenessType.PHOTO)
            capturePhoto()
        else captureVideo()
    }

    /**
     * The file is named after the current step, for example "Selfie", and its location comes from
     * EkycActivity.getFile.
     */
    private fun capturePhoto() {
        val currentStep = sharedViewModel.currentStep
        val filename = currentStep.name
        takePicture((activity as EkycActivity).getFile(filename))
    }

    /**
     * The capture button is hidden so a second recording cannot start. The countdown and the
     * recording start together, and the timer's onFinish stops the recording about five seconds
     * later.
     */
    private fun captureVideo() {
        val currentStep = sharedViewModel.currentStep
        val filename = currentStep.name
        fab.visibility = View.GONE
        countDownTextView.visibility = View.VISIBLE
        requireActivity().runOnUiThread {
            countDownTimer()
            captureVideo((activity as EkycActivity).getVideoFile(filename))
        }
    }

    /**
     * Uses a strict comparison: with limit 3, retryCount 4 returns true and 3 returns false. A
     * last response code of "403" forces true whatever the count.
     */
    private fun checkErr(): Boolean {
        return sharedViewModel.retryCount > sharedViewModel.requireConfigContext().optionalParam.limit || EkycViewModel.liveData?.code == "403"
    }

    /**
     * Resolves the video file again from the current step's name and records it for that step.
     * postFinished(false) makes the finished observer show the progress bar while the request
     * runs.
     */
    private fun checkLiveNess(isNFC: Boolean) {
        val activity = (activity as EkycActivity)
        val currentStep = sharedViewModel.currentStep

        val videoFile = activity.getVideoFile(currentStep.name)
        sharedViewModel.putStepFile(sharedViewModel.currentStep, videoFile)

        viewModel.postFinished(false)
        // A compare image is sent only in the NFC case, and only if the NFC data holds a face
        // image that can be written to the cache.
        val fileCompare: File? = if (!isNFC) {
            null
        } else {
            EkycResult.nfcData?.faceImage?.let { saveBitmapToCache(requireActivity(), it) }
        }
        // The fourth argument uses >= while checkErr uses >. With limit 3 and retryCount 3, this
        // flag is already true but checkErr still allows a retry.
        viewModel.submitLiveness(
            fileCompare, videoFile,
            sharedViewModel.requireConfigContext(),
            sharedViewModel.retryCount >= sharedViewModel.requireConfigContext().optionalParam.limit,
            false
        )
    }

    // Compare against the NFC face image for NFC clients or when one was read
    private fun checkLiveNessType() {
        val isNFC =
            sharedViewModel.requireConfigContext().requiredParam.clientUUID == "nfc" || EkycResult.nfcData?.faceImage != null
        checkLiveNess(isNFC)
    }

    /**
     * The label counts down from "5s". The count >= 0 guard stops it at "0s" even if extra ticks
     * arrive. If stopping the recording throws, the activity finishes with an error instead of
     * crashing.
     */
    private fun countDownTimer() {
        var count = 5
        val timer: CountDownTimer = object : CountDownTimer(5000L, 1000L) {
            override fun onFinish() {
                try {
                    stopRecordingVideo()
                } catch (e: Exception) {
                    (activity as EkycActivity).finishWithError("Lỗi stopRecordingVideo")
                }
            }
            override fun onTick(millisUntilFinished: Long) {
                if (count >= 0) {
                    countDownTextView.text = "${count}s"
                    count--
                }
            }
        }
        timer.start()
    }

    /**
     * Selects the selfie or the video hint text from the configured liveness type.
     */
    private fun getSuggestion(): String {
        val mode = sharedViewModel.requireConfigContext().requiredParam.livenessType
        return if (mode == LivenessType.PHOTO) resources.getString(R.string.selfie_suggestion1)
        else resources.getString(R.string.video_suggestion1)
    }

    /**
     * Selects the title in the same way as getSuggestion.
     */
    private fun getTitle(): String {
        val mode = sharedViewModel.requireConfigContext().requiredParam.livenessType
        return if (mode == LivenessType.PHOTO) resources.getString(R.string.selfie_title)
        else resources.getString(R.string.video_title)
    }

    /**
     * Both the disk cache and the memory cache are bypassed, so each error screen loads the face
     * images fresh. A failed load shows ic_not_verified_ekyc.
     */
    private fun loadImage(url: String?, imgFrame: ImageView) {
        Glide.with(requireContext())
            .load(url)
            .error(R.drawable.ic_not_verified_ekyc)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(RoundedCorners(8))
            .skipMemoryCache(true)
            .centerCrop().into(imgFrame)
    }

    private fun navigate() {
        // Navigation happens only while videoFragment is still the current destination. This keeps
        // a late result from navigating from another screen.
        if (navController.currentDestination?.id == R.id.videoFragment) {
            if (sharedViewModel.currentStep == FlowStep.Selfie || sharedViewModel.currentStep == FlowStep.VideoCheckLive) {
                navController.navigate(R.id.resultFragment)
            }
        }
    }

    /**
     * The result is read from the static EkycViewModel.liveData, not from the observed value. On
     * "200" no dialog appears: the flow goes to the result screen when isShowResult is set, and
     * otherwise returns success straight away. Any other non-null code counts one retry before the
     * dialog is shown. A null code shows the message, or nothing if the message is null.
     */
    private fun observeViewModel() {
        viewModel.finishedLiveData.observe(viewLifecycleOwner) { finished ->
            if (!finished) {
                showProgressBar()
            } else {
                EkycViewModel.liveData?.let {
                    val message = if (it.code != null) {
                        if (it.code == "200") {
                            if (sharedViewModel.requireConfigContext().optionalParam.isShowResult) {
                                goToResultFragment()
                            } else (activity as EkycActivity).returnSuccessResult()
                            return@observe
                        } else {
                            sharedViewModel.retryCount++
                            "${it.message}"
                        }
                    } else {
                        it.message ?: return@observe
                    }
                    showDialog(message)
                }
            }
        }
        // postError(false) clears the flag after the dialog is shown, so the same error is not
        // handled again when the observer receives the value once more.
        viewModel.errorLiveData.observe(viewLifecycleOwner) { networkError ->
            if (networkError) {
                showDialog(getString(R.string.no_internet_server_busy))
                viewModel.postError(false)
            }
        }
        // Progress values that are null or negative are ignored. Others write to the same label
        // the local countdown updates.
        sharedViewModel.progress.observe(viewLifecycleOwner) { second ->
            if (second != null && second > -1) {
                countDownTextView.text = "${second}s"
            }
        }
    }

    /**
     * When retries are exhausted or the code was "403", the activity finishes with an error. A
     * network error resubmits the same recording without recapturing. Any other error shows the
     * capture button again so the user can record a new sample.
     */
    private fun onButtonTry(error: String) {
        if (checkErr()) {
            (activity as EkycActivity).finishWithError(
                requireActivity().getString(R.string.ekyc_error)
            )
        } else {
            stopProgressBar()
            if (error == getString(R.string.no_internet_server_busy)) {
                checkLiveNessType()
            } else {
                fab.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Places guideLayout vertically centred in the gap above the overlay's rect. For example, with
     * rect.top 400 and a guide height of 100, the margin is (400 - 100) / 2 = 150 px from the
     * parent top. The guide's end is aligned with the overlay's end.
     */
    private fun setLayoutParam(view: View) {
        val layoutVideo = view.findViewById<ConstraintLayout>(R.id.layoutVideo)
        val constraintSet = ConstraintSet().apply {
            this.clone(layoutVideo)
        }
        val margin = ((scannerOverlay.rect.top - layoutGuide.height) / 2)
        constraintSet.connect(
            R.id.guideLayout,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            margin.toInt()
        )
        constraintSet.connect(
            R.id.guideLayout, ConstraintSet.END,
            R.id.scanner_overlay,
            ConstraintSet.END,
            0
        )
        constraintSet.applyTo(layoutVideo)
    }

    private fun setup(view: View) {
        // Leaving after at least one failed attempt reports an eKYC error. Leaving before any
        // retry just closes the activity.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (sharedViewModel.retryCount > 0) (activity as EkycActivity).finishWithError(
                    requireActivity().getString(R.string.ekyc_error)
                )
                else requireActivity().finish()
            }
        }
        // Passing the fragment as owner means this callback is active only while the fragment is
        // started.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
        (activity as EkycActivity).apply {
            showActionBar(true)
            setActionBarTitle("")
        }
        displayLayout = view.findViewById(R.id.preview_display_layout)
        previewLayoutError = view.findViewById(R.id.layoutPreviewError)
        imgFrame = view.findViewById(R.id.imgFrame)
        imgFrame1 = view.findViewById(R.id.imgFrame1)
        tvTry = view.findViewById(R.id.tvTry)
        tvErr = view.findViewById(R.id.tvErr)
        tvPose = view.findViewById(R.id.tvPose)
        layoutGuide = view.findViewById(R.id.guideLayout)
        scannerOverlay = view.findViewById(R.id.scanner_overlay)
        setupLoadingView(view)
        viewFinder = view.findViewById(R.id.viewFinder)
        fab = view.findViewById(R.id.fab)

        if (sharedViewModel.requireConfigContext().requiredParam.livenessType == LivenessType.PHOTO) {
            fab.setImageResource(R.drawable.camera_line_ekyc)
        } else {
            fab.setImageResource(R.drawable.ic_video_ekyc)
        }

        fab.setOnClickListener {
            capture()
        }
        titleTextView = view.findViewById(R.id.titleTextView)
        suggestionTextView = view.findViewById(R.id.suggestionTextView)
        countDownTextView = view.findViewById(R.id.countDownTextView)

        titleTextView.text = getTitle()


        suggestionTextView.text = getSuggestion()

        // Posting to viewFinder starts the camera after the view is attached. The coroutine runs
        // in the view lifecycle scope, so it is cancelled when the view is destroyed.
        viewFinder.post {
            viewLifecycleOwner.lifecycleScope.launch {
                startCamera(false)
            }
        }
        // The 250 ms delay lets the overlay and the guide be measured before setLayoutParam reads
        // rect.top and height.
        Handler(Looper.getMainLooper()).postDelayed({
            setLayoutParam(view)
        }, 250)

    }

    /**
     * The presentation depends on the stored result code. A null or empty code, as with a network
     * failure, shows a modal AlertDialog. Any other code shows the inline error layout with both
     * face images. The action label reads as exit when checkErr is true and as try again
     * otherwise.
     */
    @SuppressLint("SetTextI18n")
    private fun showDialog(error: String) {
        val titleDialog = getString(if (checkErr()) R.string.ekyc_exit else R.string.try_agan)
        val code = EkycViewModel.liveData?.code
        if (code.isNullOrEmpty()) {
            AlertDialog.Builder(requireActivity()).apply {
                setTitle(R.string.record)
                setMessage(error)
                // When retries are exhausted this ends the flow with an error. A network error
                // resubmits the recording, and any other error dismisses the dialog so the user
                // can capture again.
                setPositiveButton(titleDialog) { dialog, _ ->
                    if (checkErr()) {
                        (activity as EkycActivity).finishWithError(
                            requireActivity().getString(R.string.ekyc_error)
                        )
                    } else {
                        if (error == getString(R.string.no_internet_server_busy)) {
                            checkLiveNessType()
                        } else {
                            dialog.dismiss()
                            stopProgressBar()
                        }
                    }
                }
                // Cancel closes the activity with a plain finish(), not finishWithError.
                setNegativeButton(requireContext().getString(R.string.ekyc_cancel)) { _, _ ->
                    activity?.finish()
                }
                // The dialog is not cancelable, so the user has to choose one of the two buttons.
                create().apply {
                    setCancelable(false)
                    show()
                }
            }
        } else {
            (activity as EkycActivity).showActionBar(true)
            previewLayoutError.visibility = View.VISIBLE
            imgFrame.scaleType = ImageView.ScaleType.CENTER_CROP
            imgFrame1.scaleType = ImageView.ScaleType.CENTER_CROP
            // The face from the video and the compared face are shown side by side, cropped to
            // fill their frames.
            loadImage(EkycViewModel.liveData?.videoFaceUrl, imgFrame)
            loadImage(EkycViewModel.liveData?.comparedFaceUrl, imgFrame1)
            tvErr.text = error
            tvTry.text = titleDialog
            // For code "303" the pose hint tvPose is hidden.
            if (EkycViewModel.liveData?.code == "303") {
                tvPose.visibility = View.GONE
            }

            // The error layout is hidden first, and then onButtonTry decides whether to exit,
            // resubmit or allow a new capture.
            tvTry.setOnClickListener {
                previewLayoutError.visibility = View.GONE
                onButtonTry(error)

            }
        }
    }

}
