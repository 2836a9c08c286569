// Stand-in for the MRZ sex-code type of an outside MRZ library (see MrzRecord).
package com.fpt.fci.ekycfull.lib.innovatrics.types

enum class SexCode(val value: String) {
    MALE("M"),
    FEMALE("F"),
    UNSPECIFIED("X");

    companion object {
        fun fromValue(sex: SexCode?): String? = sex?.value
    }
}
