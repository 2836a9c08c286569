/*
 * Provides four stateless marker objects. Each one ties a result kind to its payload class through
 * the covariant T.
 */
package com.fpt.fci.ekycfull.domain

import com.fpt.fci.ekycfull.data.remote.VerifyIdCardResponse

class DataType<out T> {
    companion object {
        val OCR = DataType<OcrDTO>()
        val LIVE = DataType<LiveDTO>()
        val INIT = DataType<SessionDTO>()
        val NFC = DataType<VerifyIdCardResponse>()
    }
}
