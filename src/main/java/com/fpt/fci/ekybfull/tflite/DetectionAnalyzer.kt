package com.fpt.fci.ekybfull.tflite

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.fpt.fci.ekybfull.ml.ObjectDetector
import com.fpt.fci.ekybfull.utils.LogTagged
import com.fpt.fci.ekybfull.utils.YuvConverter
import org.tensorflow.lite.support.image.TensorImage

/**
 * The Analyzer that will be used to analyze frames from the camera's live feed. It must implement
 * the ImageAnalysis.Analyzer interface.
 *
 * @param listener will be called whenever the analysis is complete and we receive a result.
 */
class DetectionAnalyzer(
    private val ctx: Context,
    private val listener: (ArrayList<Recognition>) -> Unit
) : ImageAnalysis.Analyzer, LogTagged {

    // Cached objects to avoid allocating new ones for every frame


    private val yuvConverter = YuvConverter(ctx)
    private lateinit var rotationMatrix: Matrix
    private lateinit var bitmapBuffer: Bitmap
    
    
     /**
      * The buffer and rotation are fixed from the first frame, so later frames with a different
      * size or rotation reuse the first frame's settings.
      */
     fun toBitmap(image: ImageProxy): Bitmap? {
        image.image?.let { mediaImage ->
            if (!::bitmapBuffer.isInitialized) {
                Log.d(TAG, "Initialize toBitmap()")
                val rotation = image.imageInfo.rotationDegrees
                rotationMatrix = Matrix().apply { postRotate(rotation.toFloat()) }
                bitmapBuffer = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
            }
            yuvConverter.convert(mediaImage, bitmapBuffer)
            // Returns a new rotated bitmap each call; the shared buffer is overwritten on the next
            // frame.
            return Bitmap.createBitmap(bitmapBuffer, 0, 0, bitmapBuffer.width, bitmapBuffer.height, rotationMatrix, false)
        }

        return null
    }
     override fun analyze(image: ImageProxy) {
         var detector: ObjectDetector? = null
         try {
             val currentTimestamp = System.currentTimeMillis()

                 // Load the model
                 detector = ObjectDetector.create(ctx)

                 // A frame without a backing image throws here and is caught below; the image is
                 // still closed.
                 val bitmap = toBitmap(image)!!
                 // The frame is stretched to 640x640 without keeping aspect ratio.
                 val tensorImage = TensorImage.fromBitmap(Bitmap.createScaledBitmap(bitmap,640,640,false))
                 val detections = detector.detect(tensorImage).toRecognitions()
                 // Only the first detection is used; an empty result throws and the frame is
                 // dropped.
                 val rect = detections[0].location
                 val confidence = detections[0].score
                 val label = detections[0].label
                 println("test model $rect $label $confidence")
                 // Pass the detection results to the listener
                 val recognitions = arrayListOf<Recognition>()
                 recognitions.add(Recognition(label,confidence,rect))
                 // The listener runs before the image is closed, so the next frame waits until it
                 // returns.
                 listener(recognitions)

         } catch (e: Exception) {
             // Any failure leaves the listener uncalled.
             e.printStackTrace()
         } finally {
             // Release the model
             detector?.close()
             // Close the image, this tells CameraX to feed the next image to the analyzer
             image.close()
         }
     }
}
