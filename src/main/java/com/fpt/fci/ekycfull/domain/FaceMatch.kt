/*
 * Gson model of a face-match result. Every field is a nullable String, isMatch and similarity
 * included, and a field stays null when its key is absent.
 */
package com.fpt.fci.ekycfull.domain

import com.google.gson.annotations.SerializedName

class FaceMatch(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("isMatch")
    val isMatch: String? = null,
    @SerializedName("similarity")
    val similarity: String? = null,
    @SerializedName("warning")
    val warning: String? = null){
}
