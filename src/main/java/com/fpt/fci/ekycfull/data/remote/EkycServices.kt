/*
 * Declares the face-check calls: two multipart uploads to face/liveness and one to face/matching,
 * all parsed into LiveDTO. Callers get an unexecuted Call, which they must run with execute or
 * enqueue. Retrofit drops a part or header whose value is null, so the nullable parameters let one
 * endpoint serve several request shapes.
 */
package com.fpt.fci.ekycfull.data.remote

import com.fpt.fci.ekycfull.domain.LiveDTO
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * checkLiveness and checkLivenessWithSelfie post to the same face/liveness path; the selfie
 * variant adds a selfie part and sends no auto header. matchFace posts front and face to
 * face/matching with user-id and uuid headers instead of the session, device, language and version
 * headers.
 */
interface EkycServices {

    /**
     * Check Liveness using selfie check
     */
    @Multipart
    @POST("face/liveness")
    fun checkLivenessWithSelfie(
            @Part front: MultipartBody.Part?,
            @Part selfie: MultipartBody.Part?,
            @Part video: MultipartBody.Part,
            @Header("api-key") apiKey: String,
            @Header("device-type") deviceType: String,
            @Header("submit-result") isSubmit: Boolean?,
            @Header("limit") isLimit: Boolean?,
            @Header("lang") lang: String,
            @Header("session-id") clientUuid: String?,
            @Header("sdk-version") sdkVersion: String,
            @Header("mobile") mobile: Boolean?
    ): Call<LiveDTO>

    /**
     * Check Liveness
     */
    @Multipart
    @POST("face/liveness")
    fun checkLiveness(
            @Part front: MultipartBody.Part?,
            @Part video: MultipartBody.Part,
            @Header("api-key") apiKey: String,
            @Header("device-type") deviceType: String,
            @Header("submit-result") isSubmit: Boolean?,
            @Header("limit") isLimit: Boolean?,
            @Header("lang") lang: String,
            @Header("session-id") clientUuid: String?,
            @Header("sdk-version") sdkVersion: String,
            @Header("auto") auto: Boolean?,
            @Header("mobile") mobile: Boolean?
    ): Call<LiveDTO>

    /**
     * Match Face with 2 images
     */
    @Multipart
    @POST("face/matching")
    fun matchFace(
            @Part front: MultipartBody.Part?,
            @Part face: MultipartBody.Part,
            @Header("api-key") apiKey: String,
            @Header("user-id") userId: String,
            @Header("uuid") uuid: String
    ): Call<LiveDTO>
}
