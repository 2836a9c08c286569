/*
 * Declares the header-only init_session POST, whose reply parses into SessionDTO.
 */
package com.fpt.fci.ekybfull.data.remote

import com.fpt.fci.ekybfull.domain.SessionDTO
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST

/**
 *   Đây là api thực hiện lấy thông tin session.
 */
interface SessionServices {
    /**
     * Retrofit skips a null header value, so a null hash sends no hash header.
     */
    @POST("init_session")
    fun  initSession(@Header("api-key") apiKey:String,
                     @Header("client_uuid") uuid:String,
                     @Header("device-type") deviceType:String,
                     @Header("sdk-version") sdkVersion:String,
                     @Header("hash") hash:String?)  : Call<SessionDTO>
}
