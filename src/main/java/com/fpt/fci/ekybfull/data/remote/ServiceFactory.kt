/*
 * Builds Retrofit implementations of the OCR and session APIs, picking a base URL by environment.
 * Each call creates a new Retrofit over the shared ApiClient.client with a Gson converter, so JSON
 * replies parse into the DTOs. The two environment switches are kept identical.
 */
package com.fpt.fci.ekybfull.data.remote

import com.fpt.fci.ekybfull.domain.BaseConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 *
 *    Khai báo endpoint thực hiện call api theo môi trường sandbox
 */
fun createOcrService(env: BaseConfig.EnvironmentType) : OcrServices {

    // STAGING has no branch of its own, so it takes the else URL.
    val baseUrl  = when(env){
        BaseConfig.EnvironmentType.PROD -> "https://api.service.example/vision/ekyc-be/"
        BaseConfig.EnvironmentType.DEV -> "https://dev.service.example/api/v1/"
        else ->"https://uat.service.example/api/v1/"
    }

    // Retrofit requires the base URL to end in a slash, and relative paths such as kyb/extract are
    // appended after it.
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(ApiClient.client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
    return retrofit.create(OcrServices::class.java)
}


/**
 *
 *    Khai báo endpoint thực hiện khởi tạo session theo môi trường sandbox
 */
fun createSessionService(env: BaseConfig.EnvironmentType) : SessionServices {

    val baseUrl  = when(env){
        BaseConfig.EnvironmentType.PROD -> "https://api.service.example/vision/ekyc-be/"
        BaseConfig.EnvironmentType.DEV -> "https://dev.service.example/api/v1/"
        else ->"https://uat.service.example/api/v1/"
    }

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(ApiClient.client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
    return retrofit.create(SessionServices::class.java)
}
