// Stand-in for the MRZ document-code type of an outside MRZ library (see MrzRecord).
package com.fpt.fci.ekycfull.lib.innovatrics.types

enum class DocumentCode(val value: String) {
    PASSPORT("P"),
    ID("I"),
    VISA("V");

    companion object {
        fun fromValue(code: DocumentCode?): String? = code?.value
    }
}
