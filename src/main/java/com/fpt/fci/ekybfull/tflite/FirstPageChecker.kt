package com.fpt.fci.ekybfull.tflite

import android.content.Context
import android.graphics.Bitmap
import com.fpt.fci.ekybfull.ml.ObjectDetector
import com.fpt.fci.ekybfull.utils.Logger
import org.tensorflow.lite.support.image.TensorImage
import java.io.File

/**
 * All work runs in the constructor; the listener is invoked once, synchronously, unless an
 * exception occurs, in which case it is never invoked. The model is closed either way.
 */
internal class FirstPageChecker(ctx: Context,files: ArrayList<File>,listener: (Boolean) -> Unit) {

    init {
        var detector: ObjectDetector? = null
        try {
            // Load the model
            detector = ObjectDetector.create(ctx)
            var isCorrectDocuments = false
            for(file in files){
                val tensorImage = TensorImage.fromBitmap(Bitmap.createScaledBitmap(Logger.loadBitmap(file),640,640,false))
                val detections = detector.detect(tensorImage).toRecognitions()
                // An image with no detection cannot be the first page.
                if (detections.isEmpty()) continue
                val confidence = detections[0].score
                val label = detections[0].label

                Logger.log("result score $confidence category $label")

                // A file counts only if its top detection is the first-page label with score above
                // 0.6; one match among the files is enough.
                if(confidence > 0.6f){
                    if(label=="brc_first_pg") {
                        isCorrectDocuments = true
                    }
                }
            }

            listener.invoke(isCorrectDocuments)

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            detector?.close()
        }

    }


}
