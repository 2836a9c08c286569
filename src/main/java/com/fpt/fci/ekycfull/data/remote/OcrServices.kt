/*
 * Declares the document OCR uploads. Both methods post multipart images to the same ocr path and
 * parse the reply into OcrDTO, and they differ only in whether a second image part is sent.
 */
package com.fpt.fci.ekycfull.data.remote

import com.fpt.fci.ekycfull.domain.OcrDTO
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * In scanDocumentPair a null secondImage is left out of the body, so that request matches
 * scanDocument. A null clientUuid likewise drops the session-id header, while document-type and
 * country are sent on every call.
 */
interface OcrServices {

    /**
     * Upload document
     * (one card only - rear or front)
     */
    @Multipart
    @POST("ocr")
    fun scanDocument(
            @Part image: MultipartBody.Part,
            @Header("api-key") apiKey: String,
            @Header("device-type") deviceType: String,
            @Header("document-type") docType: String,
            @Header("lang") lang: String,
            @Header("session-id") clientUuid: String?,
            @Header("sdk-version") sdkVersion: String,
            @Header("country") country: String
    ): Call<OcrDTO>

    /**
     * upload document
     * (2 cards - rear and front)
     */
    @Multipart
    @POST("ocr")
    fun scanDocumentPair(
            @Part image: MultipartBody.Part,
            @Part secondImage: MultipartBody.Part?,
            @Header("api-key") apiKey: String,
            @Header("device-type") deviceType: String,
            @Header("document-type") docType: String,
            @Header("lang") lang: String,
            @Header("session-id") clientUuid: String?,
            @Header("sdk-version") sdkVersion: String,
            @Header("country") country: String
    ): Call<OcrDTO>

}
