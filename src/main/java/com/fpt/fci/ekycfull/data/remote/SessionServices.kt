/*
 * Declares the session-start call, which posts headers only to init_session and parses the reply
 * into SessionDTO.
 */
package com.fpt.fci.ekycfull.data.remote

import com.fpt.fci.ekycfull.domain.SessionDTO
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Unlike the other services, this call sends client_uuid with an underscore, and a null hash omits
 * that header.
 */
interface SessionServices {

    /**
     * Get new session id
     */
    @POST("init_session")
    fun initSession(
            @Header("api-key") apiKey: String,
            @Header("client_uuid") uuid: String,
            @Header("device-type") deviceType: String,
            @Header("sdk-version") sdkVersion: String,
            @Header("hash") hash: String?
    ): Call<SessionDTO>

}
