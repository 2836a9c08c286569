/*
 * Gson fills these nullable strings from JSON keys; "session-id" maps to sessionId, and any
 * missing key leaves null.
 */
package com.fpt.fci.ekycfull.domain

import com.google.gson.annotations.SerializedName

class SessionDTO(
        @field:SerializedName("code")
        val code: String? = null,

        @field:SerializedName("message")
        val message: String? = null,

        @field:SerializedName("session-id")
        val sessionId: String? = null
)
