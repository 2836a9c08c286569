/*
 * Shared typed tokens: OCR and INIT carry the OcrDTO and SessionDTO types.
 */
package com.fpt.fci.ekybfull.domain

class DataType<out T> {

    companion object{
        val OCR         = DataType<OcrDTO>()
        val INIT        = DataType<SessionDTO>()
    }
}
