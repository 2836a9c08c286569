/*
 * Gson model of an OCR response. It holds a mutable error code, message and body, plus an array of
 * FrontDTO field entries.
 */
package com.fpt.fci.ekycfull.domain

import com.google.gson.annotations.SerializedName

class OcrDTO(
    @SerializedName("errorCode")
    var errorCode: String? = null,
    @SerializedName("errorMessage")
    var errorMessage: String? = null,
    @SerializedName("errorBody")
    var errorBody: String? = null,
    @SerializedName("data")
    var data: Array<FrontDTO>? = null
)
