/*
 * Holds optional scanner display settings that can be passed as a Parcelable, with every field
 * defaulting to null when unset.
 */
package com.fpt.fci.ekycfull.scanner.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ScannerConfig(
    val background: String? = null,
    val branding: Boolean? = null,
    val font: String? = null,
    val isManualCapture: Boolean? = null,
    val header: String? = null,
    val subHeader: String? = null,
    val label: String? = null
) : Parcelable {
    /**
     * Prints the label "Config" instead of the class name.
     */
    override fun toString(): String =
        "Config(background=$background, branding=$branding, font=$font, isManualCapture=$isManualCapture, " +
                "header=$header, subHeader=$subHeader, label=$label)"
}
