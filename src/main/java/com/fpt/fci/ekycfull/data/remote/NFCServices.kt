/*
 * Declares the chip-check call, a JSON POST to check_chip whose body is a VerifyIdCardRequest and
 * whose reply becomes a VerifyIdCardResponse.
 */
package com.fpt.fci.ekycfull.data.remote

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * A null sessionID leaves the session-id header out.
 */
interface NFCServices {

    /**
     * Check Chip
     */
    @POST("check_chip")
    fun checkChip(
            @Header("api-key") apiKey: String,
            @Header("session-id") sessionID: String?,
            @Header("device-type") deviceType: String,
            @Header("sdk-version") sdkVersion: String,
            @Body verifyIdCardRequest: VerifyIdCardRequest
    ): Call<VerifyIdCardResponse>


}
