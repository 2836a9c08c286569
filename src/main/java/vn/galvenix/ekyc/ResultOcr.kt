/*
 * The payload sent to callbacks as JSON: a status message, OCR data and the captured file paths.
 */
package vn.galvenix.ekyc

import com.fpt.fci.ekycfull.domain.OcrDTO

data class ResultOcr(
    val message: String,
    val data: OcrDTO? = null,
    val frontFilePath: String? = null,
    val backFilePath: String? = null,
    val videoFilePath: String? = null,
)
