/*
 * Holds two float thresholds, one for back images and one for front images.
 */
package com.fpt.fci.ekycfull.domain

data class AutoDetectThreshold(val backThreshold: Float, val frontThreshold: Float)
