/*
 * Maps a parsed MrzRecord onto MRZResult, whose fields are all nullable strings except the
 * composite check flag. The factory turns document and sex codes into labels through DocumentCode
 * and SexCode, reformats dates through DateUtils and rebuilds the MRZ text with toMrz.
 */
package com.fpt.fci.ekycfull.lib.mrz

import com.fpt.fci.ekycfull.lib.innovatrics.MrzRecord
import com.fpt.fci.ekycfull.lib.innovatrics.types.DocumentCode
import com.fpt.fci.ekycfull.lib.innovatrics.types.SexCode
import com.fpt.fci.ekycfull.lib.platform.utils.DateUtils

data class MRZResult(
  val image: String?,
  val code: String?,
  val dateOfBirth: String?,
  val documentNumber: String?,
  val expirationDate: String?,
  val format: String?,
  val givenNames: String?,
  val issuingCountry: String?,
  val nationality: String?,
  val sex: String?,
  val surname: String?,
  var mrz: String?,
  val optional: String? = null,
  val optional2: String? = null,
  val validComposite: Boolean?
) {
  companion object MrzResultFactory {
    /**
     * Dates lose any curly braces from their toString form before DateUtils widens two-digit
     * years; image starts as an empty string and the optional fields stay null.
     */
    fun asMrzResult(record: MrzRecord) =
      MRZResult(
        image = "",
        code = DocumentCode.fromValue(record.documentCode),
        dateOfBirth = DateUtils.normalizeBirthDate(record.birthDate?.toString()?.replace(Regex("[{}]"), "")),
        documentNumber = record.documentNumber.toString(),
        expirationDate = DateUtils.normalizeExpiryDate(record.expiryDate?.toString()?.replace(Regex("[{}]"), "")),
        format = record.format.toString(),
        givenNames = record.givenNames,
        issuingCountry = record.issuingCountry,
        nationality = record.nationality,
        sex = SexCode.fromValue(record.sex),
        surname = record.surname,
        mrz = record.toMrz(),
        validComposite = record.validComposite
      )
  }
}
