// Stand-in for the MRZ record type of an outside MRZ library that no registry serves: the fields
// of a parsed machine-readable zone that MRZResult.asMrzResult reads, and the zone's own text.
package com.fpt.fci.ekycfull.lib.innovatrics

import com.fpt.fci.ekycfull.lib.innovatrics.types.DocumentCode
import com.fpt.fci.ekycfull.lib.innovatrics.types.SexCode

class MrzRecord(
    val documentCode: DocumentCode?,
    val format: MrzFormat,
    val issuingCountry: String?,
    val documentNumber: String?,
    val surname: String?,
    val givenNames: String?,
    val nationality: String?,
    /** dd/MM/yy, as the zone gives it */
    val birthDate: String?,
    val sex: SexCode?,
    /** dd/MM/yy, as the zone gives it */
    val expiryDate: String?,
    val validComposite: Boolean,
    private val lines: List<String>
) {
    enum class MrzFormat { TD1, TD2, TD3 }

    fun toMrz(): String = lines.joinToString("\n")
}
