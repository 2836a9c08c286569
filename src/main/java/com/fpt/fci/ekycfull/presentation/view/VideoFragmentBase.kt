/*
 * Drives a selfie or video liveness screen. It binds the views, builds an ML Kit face detector,
 * places a guide panel above the scanner overlay, and sends the recorded video to EkycViewModel,
 * adding an NFC face image when one is in use. Observers on finishedLiveData, errorLiveData and
 * resultLiveData then handle the outcome. A 200 response opens the result screen or returns
 * success to the activity. Other responses raise the shared retryCount and show either a modal
 * dialog or an inline error panel. The isOK, isRecorded and isRecordingVideo flags are cleared on
 * the retry paths, and checkErr compares retryCount against the configured limit to choose between
 * retrying and exiting.
 */
package com.fpt.fci.ekycfull.presentation.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.PointF
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.domain.FlowStep
import com.fpt.fci.ekycfull.presentation.viewmodel.EkycFlowViewModel
import com.fpt.fci.ekycfull.presentation.viewmodel.EkycViewModel
import com.fpt.fci.ekycfull.ui.overlay.OverlayViewVision
import com.fpt.fci.ekycfull.utils.saveBitmapToCache
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

/**
 * Open so subclasses can override resetDefault, checkLiveNessType, showDialog, getFacePos,
 * getSuggestion and getTitle; the flags are public so subclass recording code can read and set
 * them.
 */
open class VideoFragmentBase : BaseLayoutProcess() {
    var count = 3
    var isOK = false
    var isErr = false
    /**
     * Not assigned in this class; it must be initialized before resetDefault runs during a
     * recording, or accessing it throws UninitializedPropertyAccessException.
     */
    open lateinit var countDownTimer: CountDownTimer
    var isRecordingVideo = false

    private lateinit var titleGuide: TextView

    private lateinit var titleTextView: TextView
    private lateinit var suggestionTextView: TextView
    private lateinit var imgFrame: ImageView
    private lateinit var imgFrame1: ImageView
    private lateinit var tvErr: TextView
    private lateinit var tvTry: TextView
    private lateinit var tvPose: TextView

    /**
     * Time in milliseconds of the last guide text shown; 0 means nothing has been shown yet.
     */
    private var textTime = 0L
    lateinit var layoutGuide: FrameLayout
    lateinit var scannerOverlay: OverlayViewVision
    lateinit var previewLayoutError: ConstraintLayout
    val sharedViewModel: EkycFlowViewModel by activityViewModels()
    lateinit var countDownTextView: TextView
    override val viewModel: EkycViewModel by viewModels()
    var isRecorded = false
    /**
     * Stays null until setup calls initFaceDetector.
     */
    var previewFaceDetector: FaceDetector? = null
    var recordTime = 0L

    /**
     * Posts to the UI thread because it touches views, so callers on other threads can use it. It
     * acts only while a recording is running and the flow is not completed: it cancels the timer,
     * marks an error, clears the recording flags and hides the countdown.
     */
    open fun resetDefault() {
        requireActivity().runOnUiThread {
            if (!sharedViewModel.isCompleted && isRecordingVideo) {
                countDownTimer.cancel()
                isRecordingVideo = false
                isErr = true
                isOK = false
                isRecorded = false
                countDownTextView.clearAnimation()
                countDownTextView.isVisible = false
                recordTime = 0
            }
        }
    }

    /**
     * Reads EkycResult.liveData, not EkycViewModel.liveData. A present code leads to navigation, a
     * missing code shows the message, and a null object or missing message does nothing.
     */
    private fun goToResultFragment() {
        if (EkycResult.liveData?.code != null)
            navigate()
        else
            EkycResult.liveData?.message?.let {
                showDialog(it)
            }
    }

    // True when the retry limit is exceeded or the server answered with code 403
    private fun checkErr(): Boolean {
        // With a limit of 2, the third non-200 response raises retryCount to 3, so 3 > 2 and the
        // exit path is taken.
        return (sharedViewModel.retryCount > sharedViewModel.requireConfigContext().optionalParam.limit || EkycViewModel.liveData?.code == "403")
    }

    /**
     * The video file is named after the current step and is stored on the shared view model before
     * upload. isLastRetry is true once retryCount reaches the limit; for example, limit 2 and
     * retryCount 2 gives true.
     */
    private fun checkLiveNess(isNFC: Boolean) {
        val file = (activity as EkycActivity).getVideoFile(sharedViewModel.currentStep.name)
        sharedViewModel.putStepFile(sharedViewModel.currentStep, file)
        // Posting false first makes the finished observer show the progress bar while the request
        // runs.
        viewModel.postFinished(false)
        viewModel.submitLiveness(
            if (isNFC) EkycResult.nfcData?.faceImage?.let { saveBitmapToCache(requireActivity(), it) } else null, file, sharedViewModel.requireConfigContext(), isLastRetry =
            sharedViewModel.retryCount >= sharedViewModel.requireConfigContext().optionalParam.limit, runLive = true
        )
    }

    open fun checkLiveNessType() {
        // The NFC face image is sent when the client UUID is "nfc" or NFC data holds a face image;
        // with "nfc" but no face image the video goes alone.
        checkLiveNess(sharedViewModel.requireConfigContext().requiredParam.clientUUID == "nfc" || (
                EkycResult.nfcData?.faceImage != null))
    }

    /**
     * Landmarks are enabled because getFacePos reads them; contours and classification are
     * switched off.
     */
    private fun initFaceDetector() {
        val options =
            FaceDetectorOptions.Builder().setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setMinFaceSize(1f).build()
        previewFaceDetector = FaceDetection.getClient(options)
    }


    /**
     * Caching is disabled in memory and on disk, so each call fetches the image again. A null or
     * failing URL shows ic_not_verified_ekyc.
     */
    private fun loadImage(url: String?, imgFrame: ImageView) {
        Glide.with(requireContext()).load(url)
            .error(R.drawable.ic_not_verified_ekyc)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(RoundedCorners(8)).skipMemoryCache(true).centerCrop().into(imgFrame)
    }

    /**
     * Navigates only from one of the three video destinations and only for the Selfie or
     * VideoCheckLive step. This stops a second delivery of the result from navigating again after
     * the screen has changed.
     */
    private fun navigate() {
        val currentDestId = navController.currentDestination?.id
        if (currentDestId == R.id.videoFragment || currentDestId == R.id.videoFragment1 || currentDestId == R.id.videoFragmentX)
            if (sharedViewModel.currentStep == FlowStep.Selfie || sharedViewModel.currentStep == FlowStep.VideoCheckLive)
                navController.navigate(R.id.resultFragment)
    }

    private fun observeViewModel() {
        viewModel.finishedLiveData.observe(viewLifecycleOwner) {
            // False means a submission is in progress.
            if (!it) {
                showProgressBar()
                return@observe
            }
            // For code 200, isShowResult picks between the result screen and returning success
            // straight to the activity.
            if (it) {
                val dto = EkycViewModel.liveData ?: return@observe
                dto.code?.let { code ->
                    if (code == "200") {
                        if (sharedViewModel.requireConfigContext().optionalParam.isShowResult) {
                            goToResultFragment()
                            return@observe
                        }
                        (activity as EkycActivity).returnSuccessResult()
                        return@observe
                    }
                    // Incremented before showDialog so that checkErr inside it already counts this
                    // failure.
                    sharedViewModel.retryCount++
                    showDialog("${dto.message}")
                } ?: run {
                    // A response without a code shows its message and does not use up a retry.
                    dto.message?.let { m -> showDialog(m) }
                }
            }
        }

        viewModel.errorLiveData.observe(viewLifecycleOwner) {
            if (it) {
                showDialog(getString(R.string.no_internet_server_busy))
                // Reset so that LiveData does not deliver the same true value again to a new
                // observer and reopen the dialog.
                viewModel.postError(false)
            }
        }

        // Throttles guide text. The first value shows at once; later values show only if more than
        // 200 ms have passed since the last shown one. Updates at 0, 150 and 260 ms show at 0 and
        // 260, and the 150 ms value is dropped.
        viewModel.resultLiveData.observe(viewLifecycleOwner) {
            if (textTime == 0L) {
                textTime = System.currentTimeMillis()
                titleGuide.text = it
            } else {
                if (System.currentTimeMillis() - textTime > 200) {
                    titleGuide.text = it
                    textTime = System.currentTimeMillis()
                }
            }
        }
    }

    /**
     * Once retries are used up, this exits with an error. Otherwise the server-busy message
     * resubmits the same video, and any other error clears the flags so a new recording can start.
     */
    private fun onButtonTry(error: String?) {
        if (checkErr()) {
            (activity as EkycActivity).finishWithError(
                requireActivity().getString(R.string.ekyc_error)
            )
        } else {
            stopProgressBar()
            if (error == getString(R.string.no_internet_server_busy))
                checkLiveNessType()
            else {
                isOK = false
                isRecorded = false
                isRecordingVideo = false
            }
        }
    }

    /**
     * Chooses a presentation from EkycViewModel.liveData's code. An empty or missing code gives a
     * modal dialog, and any code gives the inline panel with the server's face images. The button
     * label reads exit or try again, depending on checkErr.
     */
    open fun showDialog(error: String) {
        val err =
            getString(if (checkErr()) R.string.ekyc_exit else R.string.try_agan)
        if (EkycViewModel.liveData?.code.isNullOrEmpty()) {
            val builder =
                AlertDialog.Builder(requireActivity()).setTitle(R.string.record).setMessage(error)
                    .setPositiveButton(err) { dialogInterface: DialogInterface, _: Int ->
                        if (checkErr()) {
                            (activity as EkycActivity).finishWithError(
                                requireActivity().getString(
                                    R.string.ekyc_error
                                )
                            )
                        } else {
                            // Matches on the message text: the server-busy message resubmits the
                            // recorded video instead of asking for a new one.
                            if (error == getString(R.string.no_internet_server_busy))
                                checkLiveNessType()
                            else {
                                isOK = false
                                isRecorded = false
                                isRecordingVideo = false
                                dialogInterface.dismiss()
                                stopProgressBar()
                            }
                        }
                    }.setNegativeButton(requireContext().getString(R.string.ekyc_cancel)) { _, _ ->
                        activity?.finish()
                    }
            val dialog = builder.create()
            // Not cancelable, so the user has to choose retry or exit; the negative button
            // finishes the activity.
            dialog.setCancelable(false)
            dialog.show()
            return
        }
        (activity as EkycActivity).showActionBar(true)
        previewLayoutError.isVisible = true
        imgFrame.scaleType = ImageView.ScaleType.CENTER_CROP
        imgFrame1.scaleType = ImageView.ScaleType.CENTER_CROP
        loadImage(EkycViewModel.liveData?.videoFaceUrl, imgFrame)
        loadImage(EkycViewModel.liveData?.comparedFaceUrl, imgFrame1)
        tvErr.text = error
        tvTry.text = err
        // Nothing here makes tvPose visible again, so after a 303 it stays hidden for later errors
        // on this view.
        if (EkycViewModel.liveData?.code == "303")
            tvPose.isVisible = false
        // The listener is replaced on each error, so it always retries with the latest message.
        tvTry.setOnClickListener {
            previewLayoutError.isVisible = false
            onButtonTry(error)
        }
    }


    /**
     * Returns the first landmark of the given type. If the type is absent it returns PointF(),
     * which is (0,0), so callers cannot tell a missing landmark from one at the origin.
     */
    open fun getFacePos(face: Face, type: Int): PointF {
        for (landmark in face.allLandmarks) {
            if (landmark.landmarkType == type)
                return landmark.position
        }
        return PointF()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setup must run before observeViewModel because the observers use views bound in setup.
        setup(view)
        observeViewModel()
    }

    /**
     * Sets the guide's top margin to half the gap between the overlay rect's top and the guide's
     * height. With a rect top of 600 and a guide height of 200, the margin is 200, so 200 px are
     * left above the rect.
     */
    private fun setLayoutParam(view: View) {
        val layoutVideo = view.findViewById<ConstraintLayout>(R.id.layoutVideo)
        val constraintSet = ConstraintSet()
        constraintSet.clone(layoutVideo)
        constraintSet.connect(
            R.id.guideLayout,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            ((scannerOverlay.rect.top - layoutGuide.height) / 2).toInt()
        )
        constraintSet.connect(
            R.id.guideLayout,
            ConstraintSet.END,
            R.id.scanner_overlay,
            ConstraintSet.END,
            0
        )
        constraintSet.applyTo(layoutVideo)
    }


    /**
     * The base setup always passes false here and in getTitle, so the video strings are shown
     * unless a subclass overrides this.
     */
    open fun getSuggestion(isPhoto: Boolean): String =
        if (isPhoto) resources.getString(R.string.selfie_suggestion1) else
            resources.getString(R.string.video_suggestion1)

    open fun getTitle(isPhoto: Boolean): String =
        if (isPhoto) resources.getString(R.string.selfie_title) else
            resources.getString(R.string.video_title)

    private fun setup(view: View) {
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // After any retry, leaving the screen reports an error; with no retries it just
                // finishes the activity.
                override fun handleOnBackPressed() {
                    if (sharedViewModel.retryCount > 0)
                        (activity as EkycActivity).finishWithError(
                            requireActivity().getString(
                                R.string.ekyc_error
                            )
                        )
                    else
                        requireActivity().finish()
                }
            })
        (activity as EkycActivity).showActionBar(true)
        (activity as EkycActivity).setActionBarTitle("")
        previewLayoutError = view.findViewById(R.id.layoutPreviewError)
        imgFrame = view.findViewById(R.id.imgFrame)
        imgFrame1 = view.findViewById(R.id.imgFrame1)
        tvTry = view.findViewById(R.id.tvTry)
        tvErr = view.findViewById(R.id.tvErr)
        tvPose = view.findViewById(R.id.tvPose)
        setupLoadingView(view)
        layoutGuide = view.findViewById(R.id.guideLayout)
        scannerOverlay = view.findViewById(R.id.scanner_overlay)
        titleGuide = view.findViewById(R.id.tvTitleGuide)
        titleTextView = view.findViewById(R.id.titleTextView)
        suggestionTextView = view.findViewById(R.id.suggestionTextView)
        countDownTextView = view.findViewById(R.id.countDownTextView)
        titleTextView.text = getTitle(false)
        suggestionTextView.text = getSuggestion(false)
        // Delayed so the guide's height is read after layout; before the layout pass a view's
        // height is still zero.
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.postDelayed({
            setLayoutParam(view)
        }, 250)
        initFaceDetector()
    }
}
