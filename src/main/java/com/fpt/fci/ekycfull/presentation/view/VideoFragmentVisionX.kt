/*
 * Runs a front-camera face check that records a short video once the user's face is framed
 * correctly. bindCaptureUsecase binds preview, frame analysis and video capture to the view
 * lifecycle. Each analysed frame goes through the face detector, is measured against the scanner
 * rectangle, and produces a hint string posted to the view model. A face held in place for over
 * half a second calls recordVideo, which starts a recording and a three-second countdown whose
 * finish stops it. The listener, the timer and resetDefault coordinate through shared flags, so a
 * stopped recording counts as a pass only when the countdown, not a reset, ended it.
 */
package com.fpt.fci.ekycfull.presentation.view

import android.content.Context
import android.content.res.Configuration
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.annotation.OptIn
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.await
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.lifecycle.lifecycleScope
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.ui.overlay.FaceGraphic
import com.fpt.fci.ekycfull.ui.overlay.GraphicOverlayKit
import com.fpt.fci.ekycfull.utils.getAspectRatioString
import com.fpt.fci.ekycfull.utils.getDensity
import com.fpt.fci.ekycfull.utils.getQualityGroupIndex
import com.fpt.fci.ekycfull.utils.getScreenWidth
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceLandmark
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.sqrt

class VideoFragmentVisionX : VideoFragmentBase() {


    /**
     * Holds the face outline drawn for each frame; setUp must assign it before the analyzer runs,
     * since the analyzer dereferences it with !!.
     */
    var mGraphicOverlay: GraphicOverlayKit? = null
    private var previewView: PreviewView? = null

    /**
     * Set by each bind and cleared by the first analysed frame after it, so the overlay learns the
     * image size and mirroring once per bind.
     */
    private var needUpdateGraphicOverlayImageSourceInfo: Boolean = false


    /**
     * Assigned by recordVideo; the timer, the listener and resetDefault read it, and resetDefault
     * touches it only while isRecordingVideo is set.
     */
    private lateinit var recording: Recording
    /**
     * Assigned in bindCaptureUsecase before binding; recordVideo takes its Recorder output from
     * here.
     */
    private lateinit var videoCapture: VideoCapture<Recorder>

    /**
     * Ticks once a second over three seconds; recordVideo starts it after showing "3", and
     * resetDefault cancels it when the face leaves position.
     */
    override var countDownTimer = object : CountDownTimer(3000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            // The guard stops the displayed number at zero even if an extra tick arrives.
            if (count >= 0) {
                countDownTextView.text = count.toString()
                count--
            }
        }

        override fun onFinish() {
            // Clearing isErr before stopping marks this stop as the normal end, so the Finalize
            // event that follows is accepted; nothing is stopped once isOK is set.
            if (!isOK) {
                isErr = false
                recording.stop()
            }

        }
    }

    /**
     * Receives recording events on the main executor and handles only Finalize.
     */
    private val recordingListener = Consumer<VideoRecordEvent> { event ->
        if (event is VideoRecordEvent.Finalize) {

            if (!event.hasError()) {
                println("video ${event.outputResults.outputUri}")
                // isErr is false only when onFinish ended the recording; resetDefault sets it true
                // before stopping, so a reset recording is not accepted.
                if (!isErr){
                    // Marking the step passed also stops the analyzer from posting hints or
                    // resetting, then checkLiveNessType takes over.
                    isOK = true
                    isRecordingVideo = false
                    recordTime = 0L
                    isRecorded = true
                    checkLiveNessType()
                }
                // Re-armed after every clean finalize, so a later stop counts only if the
                // countdown clears it again.
                isErr = true

            } else {
              // A failed recording is closed and the step is not marked passed.
              recording.close()

            }
        }
    }


    /**
     * Needed because the analyzer reads imageProxy.image, which CameraX marks experimental.
     */
    @OptIn(ExperimentalGetImage::class)
    private suspend fun bindCaptureUsecase() {

        // Suspends until the provider future completes; setUp calls this from a coroutine.
        val cameraProvider =
            ProcessCameraProvider.getInstance(requireContext()).await()

        // Front lens only, which is why the overlay is told the image is flipped.
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_FRONT).build()

        val cameraManager = context?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Characteristics of camera id "0" are read only to log the hardware support level; a
        // device without that camera has none to log.
        val supportLevel = runCatching {
            cameraManager.getCameraCharacteristics("0").get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
        }.getOrNull()
        println("EkycSDK supportLevel $supportLevel")

        // HD drives the recording quality, the preview view ratio and the target aspect ratio
        // below.
        val qualitySelector = QualitySelector.from(Quality.HD)
        println("bindCaptureUsecase qualitySelector $qualitySelector")
        // Sets the preview view's constraint ratio for HD in the current orientation, then
        // reassigns layoutParams so the change is applied.
        previewView?.let {
            (it.layoutParams as ConstraintLayout.LayoutParams)
                .apply { dimensionRatio = getAspectRatioString(Quality.HD,Quality.HD,resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) }
                .run { it.layoutParams = this }
        }

        // The same ratio is given to preview and analysis, so analysed frames are framed like the
        // preview.
        val aspectRatio = getQualityGroupIndex(Quality.HD,Quality.HD)
        println("bindCaptureUsecase getAspectRatio $aspectRatio}")
        // Preview
        val preview = Preview.Builder()
            .setTargetAspectRatio(aspectRatio)
            .build()
            .apply {
                setSurfaceProvider(
                    previewView?.surfaceProvider
                )
            }

        val recorder = Recorder.Builder()
            .setQualitySelector(qualitySelector)
            .build()
        videoCapture = VideoCapture.withOutput(recorder)

        // Build the image analysis use case and attach our analyzer.
        val imageAnalysis =
            ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setTargetAspectRatio(aspectRatio)
                .build()

         val imageCapture =
            ImageCapture.Builder()
                .setTargetAspectRatio(aspectRatio)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
             .build()


        // Forces the first frame after this bind to reconfigure the overlay.
        needUpdateGraphicOverlayImageSourceInfo = true



            // The analyzer runs on the main thread, so the detector callbacks, flag updates and
            // runOnUiThread calls below all happen on the UI thread.
            imageAnalysis.setAnalyzer(
                ContextCompat.getMainExecutor(requireContext())
            ) { imageProxy: ImageProxy ->
                val degrees = imageProxy.imageInfo.rotationDegrees


                if (needUpdateGraphicOverlayImageSourceInfo) {


                    val isImageFlipped =
                        true
                    // At 0 or 180 degrees the buffer is already upright; at 90 or 270 the sides
                    // are swapped, so a 1280x720 buffer rotated 90 is reported as 720x1280.
                    if (degrees == 0 || degrees == 180) {
                        mGraphicOverlay!!.setImageSourceInfo(imageProxy.width, imageProxy.height, isImageFlipped)
                    } else {
                        mGraphicOverlay!!.setImageSourceInfo(imageProxy.height, imageProxy.width, isImageFlipped)
                    }
                    needUpdateGraphicOverlayImageSourceInfo = false
                }

                // A proxy without an image is closed at once by the elvis branch below.
                imageProxy.image?.let { image ->
                    val inputImage = InputImage.fromMediaImage(image, degrees)
                    previewFaceDetector?.process(inputImage)
                        ?.addOnSuccessListener { faces ->

                            if (!isOK && context != null) {
                                var text =getString(R.string.ekyc_face_center)
                                // More than one face resets like a lost face; both push the
                                // centring hint.
                                if (faces.size > 1) {
                                    resetDefault()
                                } else if (faces.isNotEmpty()) {
                                    val face = faces[0]
                                    mGraphicOverlay!!.clear()
                                    val  faceGraphic = FaceGraphic(mGraphicOverlay, face)
                                    mGraphicOverlay!!.add(faceGraphic)
                                    mGraphicOverlay!!.postInvalidate()
                                    if (context != null) {

                                        // Face positions are mapped into view pixels through
                                        // FaceGraphic's translate calls, so they compare with the
                                        // scanner rectangle.
                                        val rectScanner = scannerOverlay.rect
                                        val boundingBox = face.boundingBox
                                        val noseBasePos  = getFacePos(face,FaceLandmark.NOSE_BASE)

                                        // allowed offset of the nose from the scanner center
                                        val margin =  requireContext().getScreenWidth() /10

                                        // Vertical tolerance is 1.5 times horizontal: on a
                                        // 1080-px-wide screen margin is 108 and marginH is 162.
                                        val marginH = margin*3/2
                                        val eulerY = face.headEulerAngleY
                                        val eulerX = face.headEulerAngleX
                                        val eulerZ = face.headEulerAngleZ
                                        val scannerWidth = rectScanner.right - rectScanner.left
                                        val faceWidth = faceGraphic.translateX(boundingBox.left.toFloat()) - faceGraphic.translateX(boundingBox.right.toFloat())
                                        // With a 600-px scanner and margin 108, faceWidth must lie
                                        // between 384 and 816 inclusive; above 816 sets
                                        // faceTooFar, below 384 faceTooClose.
                                        val faceTooFar = faceWidth > scannerWidth + 2 * margin
                                        val faceTooClose = faceWidth < scannerWidth - 2*margin
                                        val offsetX = (rectScanner.centerX() - faceGraphic.translateX(
                                            noseBasePos.x
                                        )).toDouble()
                                        val offsetY = (rectScanner.centerY() - faceGraphic.translateY(
                                            noseBasePos.y
                                        )).toDouble()


                                        // The square root of a square is the absolute value, so
                                        // these are unsigned offsets of the nose base from the
                                        // scanner centre.
                                        val distanceX = sqrt(offsetX * offsetX)
                                        val distanceY = sqrt(offsetY * offsetY)

                                        println("faces pos  nose x ${faceGraphic.translateX(
                                            noseBasePos.x
                                        )} y ${faceGraphic.translateY(
                                            noseBasePos.y
                                        )} density ${requireContext().getDensity()}" )
                                        println("faces pos rect x ${rectScanner.centerX()} y ${rectScanner.centerY()} x $offsetX y $offsetY xxyy ${offsetX * offsetX + offsetY * offsetY} " )
                                        println("faces pos dx $distanceX margin $margin dY $distanceY marginH $marginH" )

                                        // Centred means the nose is within margin horizontally and
                                        // marginH vertically, limits included.
                                        val isCenter =    !(distanceX > margin) && !(distanceY > marginH)
                                        // Accepted angles, bounds included: X from -15 to 6, Y
                                        // from -10 to 10, Z from -20 to 20 degrees.
                                        val faceOutOfX =    (eulerX>  6 || eulerX< -15  )
                                        val faceOutOfY =     (eulerY< -10 || eulerY> 10   )
                                        val faceOutOfZ =     (eulerZ< -20 || eulerZ> 20  )

                                        if (!faceTooFar &&  !faceTooClose &&   isCenter && !faceOutOfX&& !faceOutOfY && !faceOutOfZ) {
                                            text = getString(R.string.ekyc_face_hold)
                                            // The first good frame stamps the time; a later good
                                            // frame more than 500 ms after it starts recording,
                                            // and any failing frame clears recordTime through
                                            // resetDefault, so the face must hold continuously.
                                            // Good frames at 0, 300 and 600 ms start recording at
                                            // 600.
                                            if (recordTime == 0L) {
                                                recordTime = System.currentTimeMillis()
                                            } else if (System.currentTimeMillis() - recordTime > 500 && !isRecorded && !isRecordingVideo) {
                                                isRecordingVideo = true
                                                recordVideo()

                                            }
                                        } else {
                                            // cancel countdown
                                            text = if (faceTooFar) {
                                                getString(R.string.ekyc_face_further)
                                            } else if (faceTooClose) {
                                                getString(R.string.ekyc_face_closer)
                                            } else if (faceOutOfY) {
                                                getString(R.string.ekyc_face_turn1)
                                            } else if (faceOutOfX) {
                                                getString(R.string.ekyc_face_turn2)
                                            } else if (faceOutOfZ) {
                                                getString(R.string.ekyc_face_turn3)
                                            } else {

                                                getString(R.string.ekyc_face_center)

                                            }
                                            // A failing frame cancels any running countdown and
                                            // recording, hides the counter and restarts the hold
                                            // time.
                                            resetDefault()
                                        }
                                    }
                                } else {
                                    text = getString(R.string.ekyc_face_center)

                                    resetDefault()
                                }
                                // Already on the main thread, so this posts at once; frames
                                // without a usable face post the centring hint.
                                requireActivity().runOnUiThread { viewModel.postResult(text) }
                            }
                        }
                        // Releases the frame, whether detection succeeded, failed or never ran, so
                        // that, with STRATEGY_KEEP_ONLY_LATEST, the analyzer can receive the next one.
                        ?.addOnCompleteListener { imageProxy.close() } ?: imageProxy.close()
                } ?: imageProxy.close()
            }


        // unbindAll drops use cases from an earlier bind before binding to viewLifecycleOwner, so
        // the camera follows the view's lifecycle.
        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(viewLifecycleOwner, cameraSelector,videoCapture, imageAnalysis, preview)
        } catch (exc: Exception) {
            Log.e(nameOf(), "Use case binding failed", exc)
            // If binding fails, the fragment navigates to the videoFragment destination.
            lifecycleScope.launch(Dispatchers.Main) {
                navController.navigate(R.id.videoFragment)
            }
        }
    }

      /**
       * Writes to the file the activity supplies for the current step name, then shows the counter
       * at 3, animates it and starts the countdown whose finish stops this recording.
       */
      fun recordVideo(){
          val videoFile = (activity as EkycActivity).getVideoFile(sharedViewModel.currentStep.name )
          val fileOutputOptions = FileOutputOptions.Builder(videoFile).build()

          // Each call replaces recording; its events reach recordingListener on the main executor.
          recording = videoCapture.output
              .prepareRecording(requireActivity(), fileOutputOptions)
              .start(ContextCompat.getMainExecutor(requireContext()), recordingListener)
          activity?.runOnUiThread {
              countDownTextView.visibility = View.VISIBLE
              countDownTextView.text = "3"
              val scaleUpAnimation = AnimationUtils.loadAnimation(
                  requireContext(),
                  R.anim.zoom_in
              )
              countDownTextView.startAnimation(scaleUpAnimation)
              countDownTimer.start()
              isRecordingVideo = true
              isRecorded = false
              // count is set after start, but the first onTick comes through the main looper after
              // this block returns, so it still reads 3.
              count = 3
          }
      }


    private fun setUp(view: View) {

        previewView = view.findViewById(R.id.viewFinder)
        mGraphicOverlay = view.findViewById(R.id.mGraphicOverlay)


        // Scoped to the view lifecycle, so the coroutine is cancelled with the view; without
        // granted permissions no camera is bound.
        viewLifecycleOwner.lifecycleScope.launch {
            if ((activity as EkycActivity).allPermissionsGranted()) {
                bindCaptureUsecase()
            }
        }


    }




    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain viewFinder and mGraphicOverlay, which setUp looks up.
        return inflater.inflate(R.layout.video_fragment_new_vision_x, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUp runs after super so the view and its lifecycle owner exist before binding.
        setUp(view)
    }

    /**
     * Called for every frame that fails the checks; its work runs on the UI thread.
     */
    override fun resetDefault() {
        requireActivity().runOnUiThread {
            // cancel countdown
            if (isRecordingVideo){
                countDownTimer.cancel()
                isOK = false
                isRecorded = false
                isRecordingVideo = false
                isErr = true

                recording.stop()
            }
            // The counter is hidden and recordTime cleared on every call, so the hold time
            // restarts from the next good frame.
            countDownTextView.clearAnimation()
            countDownTextView.visibility = View.GONE
            recordTime = 0L
        }
    }


}
