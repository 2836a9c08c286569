/*
 * Sets up CameraX for a capture flow and hands finished photos or videos to subclasses.
 * startCamera picks the back or front lens, builds a preview plus either still capture or video
 * recording, and binds them to the fragment's lifecycle. The viewFinder's size sets each use
 * case's resolution or aspect ratio. takePicture and captureVideo depend on lateinit use cases
 * that only startCamera creates, so it must finish first. Results come back on the main executor
 * through onTakePictureCompleted and onStoppedRecordVideo.
 */
package com.fpt.fci.ekycfull.presentation.view

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.util.Rational
import android.util.Size
import android.view.View
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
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
import androidx.fragment.app.activityViewModels
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.presentation.viewmodel.EkycFlowViewModel
import com.fpt.fci.ekycfull.utils.getAspectRatioString
import com.fpt.fci.ekycfull.utils.getQualityGroupIndex
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

abstract class CameraFragment : BaseLayoutProcess() {

    companion object {
        private const val TAG = "Camera Fragment"
        private fun log(msg: String) {
            Log.d(TAG, msg)
        }
    }
    /**
     * True from the start of takePicture until either capture callback runs, so callers can tell
     * whether a capture is still pending.
     */
    var isTakingPhoto = AtomicBoolean(false)
    /**
     * Activity-scoped, so the whole flow shares it; here it is only read to choose between photo
     * and video liveness.
     */
    private val sharedViewModel: EkycFlowViewModel by activityViewModels()
    private lateinit var preview: Preview
    /**
     * Assigned only by captureVideo, and each call replaces it; reading it before any recording
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var recording: Recording
    private lateinit var imageCapture: ImageCapture
    /**
     * Created only on the front-lens video path, so captureVideo on any other path throws because
     * it is still uninitialized.
     */
    private lateinit var videoCapture: VideoCapture<Recorder>
    private lateinit var cameraExecutor: ExecutorService
    private var camera: Camera? = null

    /**
     * Square mode asks for width×width preview and capture using the viewFinder's current width,
     * so it needs a laid-out view. Non-square mode sets only an HD aspect ratio and changes the
     * viewFinder's constraint ratio to match the screen orientation.
     */
    private  fun getConfigPreview(isSquare : Boolean){
        if (isSquare){
            val windowWidth = viewFinder.width
            preview = Preview.Builder()
                .setTargetResolution(
                    Size(
                        windowWidth,
                        windowWidth
                    )
                )
                .build()
            preview.setSurfaceProvider(viewFinder.surfaceProvider)
            imageCapture = ImageCapture.Builder()
                .setTargetResolution(
                    Size(
                        windowWidth,
                        windowWidth
                    )
                )
                .setCaptureMode(
                    ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY
                ).build()
        }else{
            val quality = Quality.HD
            preview = Preview.Builder()
                .setTargetAspectRatio(getQualityGroupIndex(quality, quality))
                .build()
            preview.setSurfaceProvider(viewFinder.surfaceProvider)
            // Reassigning layoutParams is what makes the changed dimensionRatio apply to the view.
            with(viewFinder){
                val isPortrait =   this@CameraFragment.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.dimensionRatio = getAspectRatioString(quality, quality, isPortrait)
                layoutParams = params
            }
        }

    }

    /** Helper function used to log simple error */
    private fun handleError(ex: Exception, msg: String) {
        Log.e(TAG, msg, ex)

    }

    // Records video into the given file
    fun captureVideo(file: File) {
        val outMedia = FileOutputOptions.Builder(file).build()
        // Recording events reach recordingListener on the main thread.
        recording = videoCapture.output
            .prepareRecording(requireActivity(), outMedia)
            .start(ContextCompat.getMainExecutor(requireActivity()), recordingListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Shuts down the executor created in onViewCreated, once for each view.
        cameraExecutor.shutdown()
    }

    abstract fun onStoppedRecordVideo(file: File)

    abstract fun onTakePictureCompleted(file: File)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    suspend fun startCamera(isBackLens: Boolean) {
        // Used to bind the lifecycle of cameras to the lifecycle owner
        val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).await()
        val lensFacing = if (isBackLens) {
            CameraSelector.LENS_FACING_BACK
        } else {
            CameraSelector.LENS_FACING_FRONT
        }

        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // Clears earlier bindings so that switching lens or mode leaves no old use cases attached.
        cameraProvider.unbindAll()

        try {
            // Bind use cases to camera
            camera = if (isBackLens){
                getConfigPreview(true)
                // The viewport takes the viewFinder's ratio, e.g. a 1080×1920 view gives
                // Rational(1080, 1920). Captured images are then cropped like the preview,
                // anchored at the start.
                val viewPort = ViewPort.Builder(
                    Rational(viewFinder.width, viewFinder.height),
                    viewFinder.display.rotation
                ).setScaleType(ViewPort.FILL_START).build()
                val group = UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(imageCapture)
                    .setViewPort(viewPort)
                    .build()
                cameraProvider.bindToLifecycle(this, cameraSelector, group)
            }else{
                if (sharedViewModel.requireConfigContext().requiredParam.livenessType == BaseConfig.LivenessType.PHOTO){
                    getConfigPreview(true)
                    cameraProvider.bindToLifecycle(
                        this, cameraSelector, imageCapture, preview
                    )
                }else{
                    getConfigPreview(false)
                    // HD is preferred; if the device lacks it, a lower quality is chosen first,
                    // then a higher one.
                    val qualitySelector = QualitySelector.fromOrderedList(
                        listOf(Quality.HD),
                        FallbackStrategy.lowerQualityOrHigherThan(Quality.HD)
                    )
                    val recorder = Recorder.Builder()
                        .setQualitySelector(qualitySelector)
                        .build()
                    videoCapture = VideoCapture.withOutput(recorder)

                    // ve preview vao surface
                    cameraProvider.bindToLifecycle(
                        this, //lifecycle owner
                        cameraSelector,
                        videoCapture,
                        preview
                    )
                }
            }
            // Must match the viewport's FILL_START so that the preview and the saved image crop
            // the same area.
            viewFinder.scaleType = PreviewView.ScaleType.FILL_START
        } catch (e: Exception) {
            // Binding failures are only logged, so the UI keeps running without a camera.
            handleError(e, " Start Camera- use case binding failed")
        }

    }

    fun stopRecordingVideo() {
        try {
            // Stopping finalizes the file, and recordingListener then gets a Finalize event.
            recording?.stop()
        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
    }

    /**
     * Reacts only to Finalize. On success the subclass gets the output file; on error the
     * recording is closed and no callback runs.
     */
    private val recordingListener = Consumer<VideoRecordEvent> { event ->
        when (event) {
            is VideoRecordEvent.Finalize -> {
                if (!event.hasError()) {
                    onStoppedRecordVideo(event.outputResults.outputUri.toFile())
                    return@Consumer
                } else {
                    recording?.close()
                }
            }
        }
    }

    fun takePicture(photoFile: File) {
        // Set before the request so that it is already true while the capture is in flight.
        isTakingPhoto.set(true)
        // Create output options object which contains the file
        val outputOptions = ImageCapture.OutputFileOptions
            .Builder(photoFile)
            .build()

        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(requireContext()), object : ImageCapture.OnImageSavedCallback {
            override fun onError(exc: ImageCaptureException) {
                handleError(exc, "Photo capture failed")
                isTakingPhoto.set(false)
            }

            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                val savedUri = output.savedUri
                log("Photo capture succeeded: $savedUri")
                isTakingPhoto.set(false)
                // Passes back the same file given to takePicture, not savedUri.
                onTakePictureCompleted(photoFile)
            }
        })

    }

}
