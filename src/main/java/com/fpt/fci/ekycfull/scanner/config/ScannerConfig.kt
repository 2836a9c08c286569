package com.fpt.fci.ekycfull.scanner.config

import android.os.Parcelable
import com.fpt.fci.ekycfull.lib.platform.extension.requireStringCompanion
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
     * The text is labelled "Config" rather than the class name, and it lists every field.
     */
    override fun toString(): String =
        "Config(background=$background, branding=$branding, font=$font, isManualCapture=$isManualCapture, " +
                "header=$header, subHeader=$subHeader, label=$label)"

    companion object {
        /**
         * The companion's init block runs once, when the companion is first used, and makes the
         * same call five times in a row.
         */
        init {
            String.requireStringCompanion()
            String.requireStringCompanion()
            String.requireStringCompanion()
            String.requireStringCompanion()
            String.requireStringCompanion()
        }
    }
}
