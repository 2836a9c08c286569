/*
 * Runs a front-camera screen that shows a live preview, prepares a video recorder and checks every
 * analysed frame for a single face that is well placed. Once the view exists, onViewCreated finds
 * the preview view and launches bindCaptureUsecase, which builds the preview, video capture and
 * image analysis from one HD quality and binds them to the view lifecycle. Each frame goes to
 * previewFaceDetector, then through size, centring and head-angle checks against
 * scannerOverlay.rect, and the resulting guide text is posted to viewModel. Frames that stay
 * acceptable for over 500 ms set isRecordingVideo.
 */
package com.fpt.fci.ekycfull.presentation.view

import android.content.res.Configuration
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.await
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.ui.overlay.FaceGraphic
import com.fpt.fci.ekycfull.ui.overlay.GraphicOverlayKit
import com.fpt.fci.ekycfull.utils.getAspectRatioString
import com.fpt.fci.ekycfull.utils.getDensity
import com.fpt.fci.ekycfull.utils.getQualityGroupIndex
import com.fpt.fci.ekycfull.utils.getScreenWidth
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceLandmark
import kotlinx.coroutines.launch
import kotlin.math.sqrt

class CaptureFragment : VideoFragmentBase() {

    /**
     * The analyzer dereferences this with !!, so it has to be assigned before the first frame
     * arrives.
     */
    var mGraphicOverlay: GraphicOverlayKit? = null
    /**
     * Set to true just before the analyzer is attached, so that only the first frame passes its
     * size to the overlay; the analyzer clears it afterwards.
     */
    private var needUpdateGraphicOverlayImageSourceInfo = false
    /**
     * Assigned in bindCaptureUsecase before the camera is bound, and reassigned on every rebind.
     */
    private lateinit var videoCapture: VideoCapture<Recorder>

    private var previewView: PreviewView? = null

    private var recording: Recording? = null

    /**
     * Suspends until the camera provider is ready, then builds preview, video capture and analysis
     * from one quality so that their aspect ratios agree. It unbinds everything and binds all
     * three use cases together; any exception from building the analysis or binding is caught,
     * shown as a toast and logged.
     */
    private suspend fun bindCaptureUsecase() {
        val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).await()
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
            .build()

        // HD is passed as both arguments to the aspect helpers, and the recorder is given a
        // selector that holds only this quality.
        val quality = Quality.HD
        val qualitySelector =
            QualitySelector.from(quality)

        println("bindCaptureUsecase qualitySelector $qualitySelector")

        // Sets the preview's constraint ratio to match the stream and flips it with orientation
        // through the portrait flag. The cast requires the view's parent to be a ConstraintLayout.
        previewView?.run {
            val params: ConstraintLayout.LayoutParams =
                layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio =
                getAspectRatioString(quality, quality, resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            layoutParams = params
        }

        println("bindCaptureUsecase getAspectRatio ${getQualityGroupIndex(quality, quality)}")

        // The preview and the analysis take the same target ratio, so overlay coordinates drawn
        // over the preview line up with analysed frames.
        val preview =
            Preview.Builder().setTargetAspectRatio(
                getQualityGroupIndex(quality, quality)
            )
                .build()
        preview.setSurfaceProvider(previewView?.surfaceProvider)
        println("imageAnalysis preview ${previewView?.width}x${previewView?.height}")
        val recorder = Recorder.Builder()
            .setQualitySelector(qualitySelector)
            .build()
        videoCapture = VideoCapture.withOutput(recorder)

        try {
            val imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setTargetAspectRatio(
                    getQualityGroupIndex(quality, quality)
                )
                .build()
            // The analyzer can then be assigned to the instance
                needUpdateGraphicOverlayImageSourceInfo = true
                // The analyzer runs on the main executor, so the overlay and toast calls below
                // already run on the UI thread.
                imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(requireContext())) { imageProxy ->
                    val rotationDegrees = imageProxy.imageInfo.rotationDegrees
                    println("imageAnalysis ${imageProxy.width}x${imageProxy.height} rotationDegrees ${rotationDegrees}")

                    if (needUpdateGraphicOverlayImageSourceInfo) {
                        // Always true, because the front lens gives a mirrored preview that the
                        // overlay must match.
                        val isImageFlipped: Boolean = true
                        // At 90 or 270 degrees the width and height are swapped; for example, a
                        // 640x480 buffer at 270 is reported to the overlay as 480x640, which
                        // matches the upright portrait preview.
                        if (rotationDegrees == 0 || rotationDegrees == 180) {
                            mGraphicOverlay!!.setImageSourceInfo(imageProxy.width, imageProxy.height, isImageFlipped)
                        } else {
                            mGraphicOverlay!!.setImageSourceInfo(imageProxy.height, imageProxy.width, isImageFlipped)
                        }
                        needUpdateGraphicOverlayImageSourceInfo = false
                    }

                    //handle image process
                    val mediaImage = imageProxy.image
                    if (mediaImage != null) {
                        // Passing the rotation lets the detector treat the frame as upright, so
                        // the face boxes and angles are in display orientation.
                        val image = InputImage.fromMediaImage(mediaImage, rotationDegrees)
                        previewFaceDetector?.process(image)?.addOnSuccessListener {
                            // Once isOK is set, frames are still closed but no more guide text is
                            // produced; a null context means the fragment has been detached.
                            if (!isOK && context != null) {
                                var txt = getString(R.string.ekyc_face_center)
                                if (it.size > 1) {
                                    // more than one face
                                    resetDefault()
                                } else if (it.size < 1) {
                                    // With no face, the guide text falls back to the centring
                                    // hint. With several faces, it keeps the centring hint it
                                    // started with; either is pushed below.
                                    txt = getString(R.string.ekyc_face_center)
                                    resetDefault()
                                } else {
                                    val face: Face = it.first()

                                    // The overlay is cleared before the new graphic is added, so
                                    // only the current face's box is drawn.
                                    mGraphicOverlay!!.clear()
                                    val graphicKit = FaceGraphic(mGraphicOverlay, face)
                                    mGraphicOverlay!!.add(graphicKit)
                                    mGraphicOverlay!!.postInvalidate()

                                    context?.run {
                                        val scannerRect: RectF = scannerOverlay.rect
                                        val boundingBox = face.boundingBox
                                        val center = getFacePos(face, FaceLandmark.NOSE_BASE)
                                        val width = this.getScreenWidth()
                                        // Margins come from the screen width; for example, a width
                                        // of 1080 gives mw = 108 and mh = 162 pixels.
                                        val mw = width / 10
                                        val mh = mw * 3 / 2
                                        val eulerY = face.headEulerAngleY
                                        val eulerX= face.headEulerAngleX
                                        val eulerZ = face.headEulerAngleZ

                                        //reverse
                                        val isFar =
                                            (graphicKit.translateX(boundingBox.left.toFloat()) - graphicKit.translateX(boundingBox.right.toFloat())) > ( scannerRect.right - scannerRect.left + mw * 2).toFloat()
                                        val isNear =
                                            (graphicKit.translateX(boundingBox.left.toFloat()) - graphicKit.translateX(boundingBox.right.toFloat())) < ( scannerRect.right - scannerRect.left - mw * 2).toFloat()

                                        // dx and dy are the offset of the nose base from the
                                        // scanner centre in view coordinates; taking sqrt of the
                                        // square turns each into an absolute distance.
                                        val dx =
                                            (scannerRect.centerX() - graphicKit.translateX(center.x)).toDouble()
                                        val dy =
                                            (scannerRect.centerY() - graphicKit.translateY(center.y)).toDouble()
                                        val rdx = sqrt(dx * dx)
                                        val rdy = sqrt(dy * dy)
                                        println("faces pos  nose x ${graphicKit.translateX(center.x)} y ${graphicKit.translateY(center.y)} density ${requireContext().getDensity()}")
                                        println("faces pos rect x ${scannerRect.centerX()} y ${scannerRect.centerY()} x $dx y $dy xxyy ${(dx * dx + dy * dy)} ")
                                        println("faces pos dx $rdx margin $mw dY $rdy marginH $mh")
                                        // The face counts as off-centre when the nose is more than
                                        // mw to either side or more than mh above or below the
                                        // centre.
                                        val faceOutOfRect = rdx > mw || rdy > mh
                                        // The allowed ranges are pitch from -15 to 6 degrees, yaw
                                        // within ±10 and roll within ±20, all inclusive.
                                        val faceOutOfX = eulerX > 6 || eulerX < -15
                                        val faceOutOfY = eulerY < -10 || eulerY > 10
                                        val faceOutOfZ = eulerZ < -20 || eulerZ > 20

                                        // The first good frame stamps recordTime. A later good
                                        // frame more than 500 ms after it starts recording, but
                                        // only if nothing has been recorded and no recording is
                                        // running. Any failing frame calls resetDefault.
                                        if (!isFar && !isNear && !faceOutOfRect && !faceOutOfX && !faceOutOfY && !faceOutOfZ) {
                                            txt = getString(R.string.ekyc_face_hold)
                                            if (recordTime == 0L) {
                                                recordTime = System.currentTimeMillis()
                                            } else if (System.currentTimeMillis() - recordTime  > 500 && !isRecorded && !isRecordingVideo) {
                                                isRecordingVideo = true
                                                Toast.makeText(requireContext(), "recordVideo", Toast.LENGTH_SHORT).show()
                                            }
                                        } else {
                                            // Only one hint is shown, chosen in priority order:
                                            // distance first, then yaw, pitch and roll, and
                                            // finally centring.
                                            txt =
                                                if (isFar) {
                                                    getString(
                                                        R.string.ekyc_face_further
                                                    )
                                                } else if (isNear) {
                                                    getString(
                                                        R.string.ekyc_face_closer
                                                    )
                                                } else if (faceOutOfY) {
                                                    getString(
                                                        R.string.ekyc_face_turn1
                                                    )
                                                } else if (faceOutOfX) {
                                                    getString(
                                                        R.string.ekyc_face_turn2
                                                    )
                                                } else if (faceOutOfZ) {
                                                    getString(
                                                        R.string.ekyc_face_turn3
                                                    )
                                                } else {
                                                    getString(
                                                        R.string.ekyc_face_center
                                                    )
                                                }
                                            resetDefault()
                                        }
                                    }
                                }
                                // The text is posted to the view model for display, including the
                                // hold hint on good frames.
                                requireActivity().runOnUiThread {
                                    viewModel.postResult(txt)
                                }
                            }
                        }
                            // Closing the proxy releases the frame, whether detection succeeded,
                            // failed or never ran. Under STRATEGY_KEEP_ONLY_LATEST, the analyzer
                            // receives no further frames until this happens.
                            ?.addOnCompleteListener { imageProxy.close() } ?: imageProxy.close()
                    } else imageProxy.close()
                }

            // Must unbind the use-cases before rebinding them
            cameraProvider.unbindAll()

            // Binding to viewLifecycleOwner stops the camera when the fragment's view is
            // destroyed, even though the fragment itself may outlive it.
            cameraProvider.bindToLifecycle(
                viewLifecycleOwner,
                cameraSelector,
                videoCapture,
                imageAnalysis,
                preview
            )
        } catch (exc: Exception) {
            // Binding failures reach the user only as this toast; the camera stays unbound.
            Toast.makeText(requireContext(), "Exception", Toast.LENGTH_SHORT).show()
            exc.printStackTrace()
            Log.e(TAG, "Use case binding failed", exc)
        }
    }

    private fun initCameraFragment() {
        // The launch is tied to the view lifecycle, so binding is cancelled if the view goes away
        // while the provider is still loading.
        viewLifecycleOwner.lifecycleScope.launch {
            bindCaptureUsecase()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This layout has to contain viewFinder, which onViewCreated looks up.
        return inflater.inflate(R.layout.video_fragment_new_vision_x, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // previewView must be set before binding starts, because bindCaptureUsecase reads its
        // layout params and surface provider.
        previewView = view.findViewById(R.id.viewFinder)

        initCameraFragment()
    }

    companion object {
        /**
         * Used as the tag when logging binding failures and returned by getTAG.
         */
        private const val TAG = "CaptureFragment"
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"

        fun getTAG(): String {
            return TAG
        }

        const val DEFAULT_QUALITY_IDX = 0
    }
}
