/*
 * Wraps the front image and the optional back image of an identity document as multipart parts and
 * sends them to the OCR service, choosing the endpoint and the document code from the configured
 * document type and country. The work runs in viewModelScope under the inherited exceptionHandler,
 * and the reply goes to a callback built with DataType.OCR for the configured environment.
 * EkycResult.sessionData must already hold a session, because its sessionId is read with !! in
 * every branch that sends. getOcrData reads whatever EkycResult.ocrData holds at the time of the
 * call.
 */
package com.fpt.fci.ekycfull.presentation.viewmodel

import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.data.remote.createOcrServices
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.domain.ConfigurationContext
import com.fpt.fci.ekycfull.domain.DataType
import com.fpt.fci.ekycfull.domain.OcrDTO
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class DocumentUploadViewModel : BaseViewModel() {
    fun uploadDocument(front: File, backFile: File?, configurationContext: ConfigurationContext) {
        viewModelScope.launch(exceptionHandler) {
            // Both images go under the same part name "files", with the file's own name as the
            // filename.
            val frontPart = MultipartBody.Part.createFormData(
                "files", front.name,
                RequestBody.create(MediaType.parse("multipart/form-data"), front)
            )
            // Stays null when no back image is given, and is then handed to scanDocumentPair as
            // null.
            var backPart: MultipartBody.Part? = null

            if (backFile != null) {
                backPart = MultipartBody.Part.createFormData(
                    "files", backFile.name,
                    RequestBody.create(MediaType.parse("multipart/form-data"), backFile)
                )
            }

            // A service instance is created on every upload from the configured environment.
            val apiService = createOcrServices(configurationContext.optionalParam.environment)

            val sdkLicense = configurationContext.requiredParam.apiKey
            val country = configurationContext.optionalParam.country
            val lang = configurationContext.optionalParam.lang
            val sdkVersion = configurationContext.optionalParam.sdkVersion
            val callback = newResponseCallback<OcrDTO>(configurationContext.optionalParam.environment, DataType.OCR)

            // The document code sent is "idr" for identity cards, "dlr" for driver licenses and
            // "passport" for passports; any other type matches the empty else branch, so no
            // request is sent and the callback is never used.
            when (configurationContext.requiredParam.documentType) {
                BaseConfig.DocumentType.IDENTITY_CARD -> {
                    apiService.scanDocumentPair(
                        frontPart,
                        backPart,
                        sdkLicense,
                        "android",
                        "idr",
                        lang,
                        EkycResult.sessionData!!.sessionId,
                        sdkVersion,
                        country
                    ).enqueue(callback)
                }

                BaseConfig.DocumentType.DRIVER_LICENSE -> {
                    // Only Vietnamese driver licenses go through the two-sided endpoint; for any
                    // other country only the front part is sent and backFile is ignored.
                    if (country == "vi") {
                        apiService.scanDocumentPair(
                            frontPart,
                            backPart,
                            sdkLicense,
                            "android",
                            "dlr",
                            lang,
                            EkycResult.sessionData!!.sessionId,
                            sdkVersion,
                            country
                        ).enqueue(callback)
                    } else {
                        apiService.scanDocument(
                            frontPart,
                            sdkLicense,
                            "android",
                            "dlr",
                            lang,
                            EkycResult.sessionData!!.sessionId,
                            sdkVersion,
                            country
                        ).enqueue(callback)
                    }
                }

                BaseConfig.DocumentType.PASSPORT -> {
                    // Passports always use the single-image endpoint, so a back image passed in is
                    // dropped.
                    apiService.scanDocument(
                        frontPart,
                        sdkLicense,
                        "android",
                        "passport",
                        lang,
                        EkycResult.sessionData!!.sessionId,
                        sdkVersion,
                        country
                    ).enqueue(callback)

                }

                else -> {}
            }
        }
    }


    companion object {
        /**
         * Returns null until something has stored OCR data in EkycResult.
         */
        fun getOcrData(): OcrDTO? {
            return EkycResult.ocrData
        }
    }
}
