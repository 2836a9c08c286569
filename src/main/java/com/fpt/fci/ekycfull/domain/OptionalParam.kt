/*
 * Holds the optional settings as one immutable value; as a data class it gets field-wise equals,
 * hashCode, copy and a generated toString.
 */
package com.fpt.fci.ekycfull.domain

data class OptionalParam(
    val color: Int,
    val colorString: String,
    val isShowResult: Boolean,
    val limit: Int,
    val isSubmitResultToServer: Boolean,
    val isScanMRZ: Boolean,
    val isScanQRCODE: Boolean,
    val isNFCOnly: Boolean,
    val isNFCSkip: Boolean,
    val lang: String,
    val country: String,
    val environment: BaseConfig.EnvironmentType,
    val sdkVersion: String,
    val isAutoCapture: Boolean,
    val autoMode: Boolean,
)
