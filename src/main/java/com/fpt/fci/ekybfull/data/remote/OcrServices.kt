/*
 * Declares the OCR extraction POST: a caller-built body plus six headers, answered with a Call
 * that yields OcrDTO.
 */
package com.fpt.fci.ekybfull.data.remote

import com.fpt.fci.ekybfull.domain.OcrDTO
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 *    API thực hiện call ocr
 */
interface OcrServices {
    /**
     * The session-id header carries the clientUuid argument, and the request is sent only once the
     * returned Call is executed or enqueued.
     */
    @POST("kyb/extract")
    fun  extractKyb(@Body body:RequestBody,
                    @Header("api-key") apiKey:String,
                    @Header("device-type") deviceType:String,
                    @Header("lang") lang:String,
                    @Header("session-id") clientUuid:String,
                    @Header("sdk-version") sdkVersion:String,
                    @Header("country") country:String)
                        : Call<OcrDTO>
}
