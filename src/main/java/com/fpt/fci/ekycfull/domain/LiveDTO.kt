/*
 * Gson model of a liveness response. It holds a code and message, nested LiveNess and FaceMatch
 * objects, and three URL strings.
 */
package com.fpt.fci.ekycfull.domain

import com.google.gson.annotations.SerializedName

/**
 * The JSON key liveness maps to liveNess. Nested objects that are missing from the JSON stay null.
 */
class LiveDTO(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("liveness")
    val liveNess: LiveNess? = null,
    @SerializedName("face_match")
    val faceMatch: FaceMatch? = null,
    @SerializedName("public_url")
    val publicUrl: String? = null,
    @SerializedName("video_face_url")
    val videoFaceUrl: String? = null,
    @SerializedName("compared_face_url")
    val comparedFaceUrl: String? = null) {
}
