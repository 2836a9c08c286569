/*
 * Groups seventeen immutable settings into one value object; as a data class it gets generated
 * equality, hashing and copy, so changing one setting means building a copy.
 */
package com.fpt.fci.ekybfull.domain

/**
 * Only sessionId may be null and no field has a default, so each call site must pass every value,
 * and adding a field breaks them all.
 */
data class OptionalParam(val color: Int,
                         val colorString: String,
                         val isShowResult: Boolean,
                         val limit: Int,
                         val isSubmitResultToServer: Boolean,
                         val isScanMRZ: Boolean,
                         val isScanQRCODE: Boolean,
                         val isNFCOnly:Boolean,
                         val isNFCWithLiveNess:Boolean,
                         val isNFCSkip: Boolean,
                         val lang: String,
                         val country: String,
                         val environment: BaseConfig.EnvironmentType,
                         val sdkVersion: String,
                         val sessionId: String?,
                         val isAutoCapture: Boolean,
                         val autoMode: Boolean
)
