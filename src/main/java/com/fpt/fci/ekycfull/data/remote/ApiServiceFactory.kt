/*
 * Builds Retrofit proxies for the session, OCR, liveness and chip-check interfaces. Each factory
 * function builds a fresh Retrofit through getRetrofit, so all four share only the single
 * OkHttpClient from getClient and a Gson converter.
 */
package com.fpt.fci.ekycfull.data.remote

import com.fpt.fci.ekycfull.domain.BaseConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

fun createSessionServices(env: BaseConfig.EnvironmentType): SessionServices = getRetrofit(env).create(SessionServices::class.java)

fun createOcrServices(env: BaseConfig.EnvironmentType): OcrServices = getRetrofit(env).create(OcrServices::class.java)

fun createEkycServices(env: BaseConfig.EnvironmentType): EkycServices = getRetrofit(env).create(EkycServices::class.java)

fun createNfcServices(env: BaseConfig.EnvironmentType): NFCServices = getRetrofit(env).create(NFCServices::class.java)

/**
 * DEV selects the development base URL, and every other environment value falls through to the
 * production one.
 */
fun getRetrofit(env: BaseConfig.EnvironmentType): Retrofit = Retrofit.Builder()
        .baseUrl(if (env == BaseConfig.EnvironmentType.DEV)
            "https://ekyc-dev.example/api/v1/"
        else
            "https://ekyc.example/api/v1/")
        .client(getClient())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
