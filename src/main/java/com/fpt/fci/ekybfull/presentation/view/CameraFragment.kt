/*
 * Sets up CameraX for a fragment and turns finished photos and videos into File callbacks that
 * subclasses implement. startCamera chooses the lens and calls getConfigPreview to build the use
 * cases, then binds them to the fragment's lifecycle. The back lens binds preview, still capture
 * and a detection analyzer under one viewport. The front lens binds either still capture or HD
 * video, depending on the configured liveness type. The use cases are lateinit fields, so
 * startCamera must finish (after onViewCreated has created the executor) before takePicture,
 * captureVideo or stopRecordingVideo are called.
 */
package com.fpt.fci.ekybfull.presentation.view

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.util.Rational
import android.util.Size
import android.view.View
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ViewPort
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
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
import androidx.core.net.toFile
import androidx.core.util.Consumer
import com.fpt.fci.ekybfull.domain.BaseConfig
import com.fpt.fci.ekybfull.tflite.DetectionAnalyzer
import com.fpt.fci.ekycfull.utils.getAspectRatioString
import com.fpt.fci.ekycfull.utils.getQualityGroupIndex
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class CameraFragment : BaseFragment() {

    /**
     * Runs the detection analyzer off the main thread. It is created in onViewCreated and shut
     * down in onDestroyView.
     */
    private lateinit var cameraExecutor: ExecutorService
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private lateinit var preview: Preview
    private lateinit var imageCapture: ImageCapture
    private lateinit var imageAnalyzer: ImageAnalysis
    private lateinit var videoCapture: VideoCapture<Recorder>
    /**
     * Assigned only by captureVideo. Before that, stop throws, and stopRecordingVideo catches it.
     */
    private lateinit var recording: Recording

    private fun checkKYB(): Boolean {
        return sharedViewModel.configContext.requiredParam.documentType == BaseConfig.DocumentType.KYB
    }

    /**
     * Assigns preview, plus imageCapture and imageAnalyzer in photo mode, and must run before
     * binding. It reads viewFinder's size, so the view needs to be laid out first. For example, a
     * width of 1080 gives sizePreview 1620 and a capture target of 1620x2160 (1620*4/3).
     */
    private fun getConfigPreview(isPhoto: Boolean) {
        if (isPhoto) {
            val sizePreview = (viewFinder.width * 1.5).toInt()
            // Tells the subclass the frame is square, with both sides equal to the viewfinder
            // width.
            onPreviewFrame(viewFinder.width, viewFinder.width)
            preview = Preview.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .build()
            preview.setSurfaceProvider(viewFinder.surfaceProvider)

            imageCapture = ImageCapture.Builder()
                .setTargetResolution(Size(sizePreview, sizePreview * 4 / 3))
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build()

            imageAnalyzer = ImageAnalysis.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .apply {
                    // The analyzer runs on cameraExecutor, so results are posted rather than set.
                    // If the live data is null, the result is dropped.
                    setAnalyzer(
                        cameraExecutor,
                        DetectionAnalyzer(
                            requireContext(),
                        ) {
                            sharedViewModel.getResultsLiveData()?.postValue(it)
                        }
                    )
                }
        } else {
            // Only the preview is built in this branch. The recorder and VideoCapture are built
            // later in startCamera.
            val quality = Quality.HD
            preview = Preview.Builder()
                .setTargetAspectRatio(getQualityGroupIndex(quality, quality))
                .build()
            preview.setSurfaceProvider(viewFinder.surfaceProvider)

            // Match the preview frame's aspect ratio to the video quality
            (viewFinder.layoutParams as ConstraintLayout.LayoutParams).apply {
                // The helper turns the HD quality and the current orientation into a ratio string,
                // so the frame's shape follows portrait or landscape.
                dimensionRatio = getAspectRatioString(
                    quality,
                    quality,
                    resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT,
                )
            }.also {
                viewFinder.layoutParams = it
            }

        }
    }

    abstract fun onStoppedRecordVideo(video: File?)
    abstract fun onTakePictureCompleted(photo: File?)
    abstract fun onPreviewFrame(previewWidth: Int, previewHeight: Int)


    suspend fun startCamera(isBackFacing: Boolean) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        // Suspends until the provider is ready, so startCamera must run inside a coroutine.
        cameraProvider = cameraProviderFuture.await()

        val cameraSelector: CameraSelector = CameraSelector.Builder().requireLensFacing(
            if (isBackFacing) CameraSelector.LENS_FACING_BACK
            else CameraSelector.LENS_FACING_FRONT
        ).build()
        // Makes a local copy of the nullable field so it can be smart-cast. This throw sits
        // outside the try, so it reaches the caller rather than being logged.
        val cameraProviderSafe = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")
        // Clears earlier bindings, so calling startCamera again replaces the use cases instead of
        // adding to them.
        cameraProviderSafe.unbindAll()
        try {

            if (isBackFacing) {
                getConfigPreview(true)

                // When the view cannot supply a viewport yet, one is built from its size and
                // display rotation. It uses FILL_START, matching the scale type set below.
                val viewPort = viewFinder.viewPort
                    ?: ViewPort.Builder(
                        Rational(viewFinder.width, viewFinder.height),
                        viewFinder.display.rotation
                    ).setScaleType(ViewPort.FILL_START)
                        .build()

                // The group holds preview, capture and analysis together under the viewport above,
                // so all three are framed alike.
                val useCaseGroup = UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(imageCapture)
                    .addUseCase(imageAnalyzer)
                    .setViewPort(viewPort)
                    .build()
                camera =
                    cameraProviderSafe.bindToLifecycle(this, cameraSelector, useCaseGroup)

            } else {
                // Photo liveness on the front lens binds capture and preview only. The analyzer
                // built by getConfigPreview is left unbound.
                if (sharedViewModel.configContext.requiredParam.livenessType == BaseConfig.LivenessType.PHOTO) {
                    getConfigPreview(true)
                    camera = cameraProviderSafe.bindToLifecycle(
                        this,
                        cameraSelector,
                        imageCapture,
                        preview
                    )
                } else {
                    getConfigPreview(false)
                    // Requests HD. If HD is unavailable, the fallback tries a lower quality first,
                    // then a higher one.
                    val qualitySelector = QualitySelector.fromOrderedList(
                        listOf(Quality.HD),
                        FallbackStrategy.lowerQualityOrHigherThan(Quality.HD)
                    )
                    val recorder = Recorder.Builder()
                        .setQualitySelector(qualitySelector)
                        .build()
                    videoCapture = VideoCapture.withOutput(recorder)
                    camera = cameraProviderSafe.bindToLifecycle(
                        this,
                        cameraSelector,
                        videoCapture,
                        preview
                    )
                }
            }


            // Aligns the preview's own scaling with the FILL_START viewport.
            viewFinder.scaleType = PreviewView.ScaleType.FILL_START

        } catch (e: Exception) {
            // Binding failures are only logged. camera keeps its old value and the callbacks never
            // fire.
            handleError(e, " Start Camera- use case binding failed")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    private fun handleError(ex: Exception, msg: String) {
        Log.e(TAG, msg, ex)
    }

    /**
     * Needs imageCapture, which exists only after a photo configuration. Otherwise the lateinit
     * access throws.
     */
    fun takePicture(photoFile: File) {

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(requireContext()),
            object : ImageCapture.OnImageSavedCallback {
                // On failure the error is only logged, and onTakePictureCompleted is not called.
                override fun onError(ex: ImageCaptureException) {
                    handleError(ex, "Photo capture failed")
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    val savedUri = output.savedUri
                    log("Photo capture succeeded: $savedUri")
                    // Passes the requested file, not savedUri, so subclasses receive the same File
                    // they supplied.
                    onTakePictureCompleted(photoFile)
                }
            })

    }

    fun pauseAnalyzer() {
        // No analyzer exists when the camera never started (no camera, or the view went first)
        if (::imageAnalyzer.isInitialized) imageAnalyzer.clearAnalyzer()
    }

    /**
     * Only Finalize is handled. Start, status and pause events are ignored.
     */
    private val recordingListener = Consumer<VideoRecordEvent> {
        when (it) {
            is VideoRecordEvent.Finalize -> onVideoStopped(it)
            else -> {}
        }
    }

    /**
     * On success, the output Uri is converted to a File, which works because the output was a
     * FileOutputOptions file. On error, the recording is closed and onStoppedRecordVideo is not
     * called.
     */
    private fun onVideoStopped(event: VideoRecordEvent.Finalize) {
        if (!event.hasError()) {
            onStoppedRecordVideo(event.outputResults.outputUri.toFile())
        } else {
            recording.close()
        }
    }

    @SuppressLint("MissingPermission")
    fun captureVideo(file: File) {
        val outputOptions = FileOutputOptions.Builder(file).build()
        recording = videoCapture.output
            .prepareRecording(requireActivity(), outputOptions)
            .start(ContextCompat.getMainExecutor(requireActivity()), recordingListener)
    }

    fun stopRecordingVideo() {
        try {
            // Stopping is asynchronous. The result arrives later as a Finalize event handled by
            // onVideoStopped.
            recording.stop()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        println("EkycSDK onDestroyView")
        // Stops the analyzer's executor and releases the camera. cameraProvider is still null if
        // startCamera never ran.
        cameraExecutor.shutdown()
        cameraProvider?.unbindAll()
    }

    companion object {
        private const val TAG = "Camera Fragment"


        private fun log(msg: String) = Log.d(TAG, msg)
    }
}
