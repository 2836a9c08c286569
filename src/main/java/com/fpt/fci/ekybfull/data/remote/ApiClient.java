/*
 * Holds a single shared OkHttp client with 500-second connect and read timeouts, which getClient
 * returns.
 */
package com.fpt.fci.ekybfull.data.remote;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class ApiClient {

    public static final OkHttpClient client = new OkHttpClient.Builder().readTimeout(500L, TimeUnit.SECONDS).connectTimeout(500L, TimeUnit.SECONDS).build();

    public static final OkHttpClient getClient() {
        return client;
    }

}
