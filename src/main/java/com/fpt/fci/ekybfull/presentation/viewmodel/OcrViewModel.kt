/*
 * Uploads a list of image files to the OCR service as one multipart form, off the calling thread.
 * Request parameters come from the ConfigurationContext, the response goes to a callback that
 * createCallback builds for DataType.OCR, and getOcrData reads EkycResult.ocrData, which this
 * class never writes.
 */
package com.fpt.fci.ekybfull.presentation.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fpt.fci.ekybfull.EkycResult
import com.fpt.fci.ekybfull.data.remote.createOcrService
import com.fpt.fci.ekybfull.domain.ConfigurationContext
import com.fpt.fci.ekybfull.domain.DataType
import com.fpt.fci.ekybfull.domain.OcrDTO
import com.fpt.fci.ekybfull.utils.Logger
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Callback
import java.io.File

class OcrViewModel: BaseViewModel2() {

    /**
     * Created only on first read of fileLiveData and starts out holding null.
     */
    private val fileLiveDataLazy = lazy { MutableLiveData<File?>(null) }

    val fileLiveData: MutableLiveData<File?>
        get() = fileLiveDataLazy.value
    

    fun uploadFiles(
        files: ArrayList<File>,
        configurationContext: ConfigurationContext
    ) {
        scope.launch(dispatcher) {
            // OkHttp's builder throws on build() when no part was added, so an empty files list
            // fails inside the coroutine.
            val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            for(file in files){
                // Every file is sent under the same field name "files" and labelled image/jpeg,
                // whatever its real format.
                bodyBuilder.addFormDataPart("files",file.name,RequestBody.create(MediaType.parse("image/jpeg"), file))
            }
            // The service and the callback both follow the same environment value, so requests and
            // response handling stay matched.
            val ocrService = createOcrService(configurationContext.optionalParam.environment)
            val callback = createCallback(configurationContext.optionalParam.environment,DataType.OCR)

            Logger.log("result lang "+configurationContext.optionalParam.lang)

            // The call throws if the session data or its id has not been set before upload.
            ocrService.extractKyb(
                body = bodyBuilder.build(),
                apiKey = configurationContext.requiredParam.apiKey,
                deviceType = "android",
                lang = configurationContext.optionalParam.lang,
                clientUuid = EkycResult.sessionData!!.sessionId!!,
                sdkVersion = configurationContext.optionalParam.sdkVersion,
                country = configurationContext.optionalParam.country
            ).enqueue(callback as Callback<OcrDTO>)
        }
    }


    companion object {

        fun getOcrData(): OcrDTO? {
            // Returns null until something else stores OCR data.
            return EkycResult.ocrData
        }
    }

}
