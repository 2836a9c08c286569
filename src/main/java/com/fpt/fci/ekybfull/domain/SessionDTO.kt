/*
 * Gson fills these nullable fields from JSON; each annotation names the key, so renaming a
 * property leaves parsing unchanged.
 */
package com.fpt.fci.ekybfull.domain

import com.google.gson.annotations.SerializedName

class SessionDTO(
    @SerializedName("code")
    val code: String? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("session-id")
    val sessionId: String? = null,

    @SerializedName("sdk_config")
    val config: Config? = null
)
