/*
 * Holds the one OkHttpClient that every Retrofit instance reuses.
 */
package com.fpt.fci.ekycfull.data.remote

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

@JvmField
val client: OkHttpClient = OkHttpClient.Builder()
        .readTimeout(10L, TimeUnit.SECONDS)
        .connectTimeout(10L, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

fun getClient() = client
