/*
 * Sends a face-liveness check for an eKYC session to a remote service and holds a text result for
 * observers. submitLiveness turns the supplied files into multipart parts and chooses the endpoint
 * by the configured liveness type. It then enqueues the call inside a coroutine on the base scope,
 * and the response goes to a callback from newResponseCallback tagged as live data. The companion
 * reads the latest liveness response from EkycResult.
 */
package com.fpt.fci.ekycfull.presentation.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.data.remote.createEkycServices
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.domain.ConfigurationContext
import com.fpt.fci.ekycfull.domain.DataType
import com.fpt.fci.ekycfull.domain.LiveDTO
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import java.io.File

class EkycViewModel : BaseViewModel() {
    val resultLiveData = MutableLiveData<String>()
    init {
        // Starts with an empty string so observers receive a value before any result is posted.
        resultLiveData.value = ""
    }

    companion object {
        @JvmStatic
        val liveData: LiveDTO?
            get() = EkycResult.liveData
    }

    /**
     * Wraps a file as one multipart form field, using the file's own name as the upload filename.
     */
    private fun createFilePart(fieldName: String, mediaFile: File): MultipartBody.Part {
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), mediaFile)
        return MultipartBody.Part.createFormData(fieldName,  mediaFile.name, requestFile)
    }

    fun submitLiveness(frontFile: File?, livenessFile: File, configurationContext: ConfigurationContext, isLastRetry: Boolean, runLive: Boolean) {
        println("result limit $isLastRetry")
        // No selfie file is supplied here, so the plain liveness request is sent
        val selfieFile: File? = null
        scope.launch(exceptionHandler) {
            val service = createEkycServices(configurationContext.optionalParam.environment)
            val call: Call<LiveDTO>
            val authorization = configurationContext.requiredParam.apiKey
            val submit = configurationContext.optionalParam.isSubmitResultToServer
            val lang = configurationContext.optionalParam.lang
            val sdk = configurationContext.optionalParam.sdkVersion

            val callback = newResponseCallback<LiveDTO>(configurationContext.optionalParam.environment, DataType.LIVE)

            // The PHOTO type sends both files under the same "file[]" field to matchFace, while
            // other types use separate "cmnd" and "video" fields.
            if (configurationContext.requiredParam.livenessType == BaseConfig.LivenessType.PHOTO) {
                val cmnd = frontFile?.let { createFilePart("file[]", it) }
                val videoFile = createFilePart("file[]", livenessFile)
                call = service.matchFace(cmnd, videoFile, authorization, "demouser", "")
            } else {
                val cmnd = frontFile?.let { createFilePart("cmnd", it) }
                val videoFile = createFilePart("video", livenessFile)
                call = if (selfieFile == null) {
                    // EkycResult.sessionData must be set before this runs, or the non-null
                    // assertion throws inside the coroutine.
                    service.checkLiveness(cmnd, videoFile, authorization, "android", submit,
                            isLastRetry, lang, EkycResult.sessionData!!.sessionId, sdk, runLive, true)
                } else {
                    val nearFaceFile = frontFile?.let { createFilePart("near_face", it) }
                    service.checkLivenessWithSelfie(cmnd, nearFaceFile, videoFile, authorization, "android", submit,
                            isLastRetry, lang, EkycResult.sessionData!!.sessionId, sdk, true)
                }
            }
            call.enqueue(callback)
        }
    }

    /**
     * Uses postValue, so this can be called from a background thread such as a network callback.
     */
    fun postResult(text: String) {
        resultLiveData.postValue(text)
    }
}
