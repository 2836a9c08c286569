/*
 * Holds the required settings as one immutable data class value, with field-wise equality and copy
 * but a hand-written toString.
 */
package com.fpt.fci.ekycfull.domain

data class RequiredParam(
    val clientUUID: String,
    val apiKey: String,
    val livenessType: BaseConfig.LivenessType,
    val documentType: BaseConfig.DocumentType,
    val case: Int
) {
    /**
     * Builds the same layout a generated data class toString gives, appending all five fields in
     * declaration order.
     */
    override fun toString(): String {
        return StringBuilder()
            .append("RequiredParam(clientUUID=")
            .append(clientUUID)
            .append(", apiKey=")
            .append(apiKey)
            .append(", livenessType=")
            .append(livenessType)
            .append(", documentType=")
            .append(documentType)
            .append(", case=")
            .append(case)
            .append(")")
            .toString()
    }
}
