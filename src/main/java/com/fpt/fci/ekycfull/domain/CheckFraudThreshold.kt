/*
 * Holds four float thresholds for the recaptured, corner-cut, edited and photocopied checks.
 */
package com.fpt.fci.ekycfull.domain

data class CheckFraudThreshold(val recapturedThreshold: Float,
                               val cornerCutThreshold: Float,
                               val editedThreshold: Float,
                               val photocopiedThreshold: Float)
