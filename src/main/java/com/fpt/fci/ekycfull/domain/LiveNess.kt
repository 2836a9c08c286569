/*
 * Gson model of a liveness verdict. It holds live and deepfake flags with their probabilities, a
 * review flag, a warning and an error-frame URL.
 */
package com.fpt.fci.ekycfull.domain

import com.google.gson.annotations.SerializedName

/**
 * The JSON key spoof_prob maps to prob. Every property is a nullable String defaulting to null, so
 * absent keys leave it null.
 */
class LiveNess(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("is_live")
    val isLive: String? = null,
    @SerializedName("spoof_prob")
    val prob: String? = null,
    @SerializedName("need_to_review")
    val needToReview: String? = null,
    @SerializedName("is_deepfake")
    val isDeepfake: String? = null,
    @SerializedName("deepfake_prob")
    val deepfakeProb: String? = null,
    @SerializedName("warning")
    val warning: String? = null,
    @SerializedName("error_frame_url")
    val errorFrameUrl: String? = null){
}
