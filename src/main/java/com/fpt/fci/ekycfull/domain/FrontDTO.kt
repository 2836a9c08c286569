/*
 * Gson model of one entry in an OCR response's data array. All five fields are nullable strings
 * that default to null.
 */
package com.fpt.fci.ekycfull.domain

import com.google.gson.annotations.SerializedName

class FrontDTO() {
    @SerializedName("key")
    val key: String? = null
    @SerializedName("locale")
    val locale: String? = null
    @SerializedName("name")
    val name : String? = null
    @SerializedName("score")
    val score : String? = null
    @SerializedName("value")
    val value: String? = null
}
