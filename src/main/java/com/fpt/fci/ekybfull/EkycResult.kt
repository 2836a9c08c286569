package com.fpt.fci.ekybfull

import com.fpt.fci.ekybfull.domain.OcrDTO
import com.fpt.fci.ekybfull.domain.SessionDTO

/**
 *    Lưu lại thông tin ocr sau khi quét xong
 */
object EkycResult {

    var ocrData: OcrDTO? = null

    // Reset thông tin bản ghi cũ
    fun resetResult()
    {
        ocrData = null
    }

    // Reset thông tin session
    var sessionData: SessionDTO? = null
        /**
         * Only setSessionData and resetSession can change sessionData, so callers cannot assign it
         * directly.
         */
        private set
    fun resetSession()
    {
        sessionData = null
    }

    // Lưu thông tin session
    fun setSessionData(data: SessionDTO)
    {
        sessionData = data
    }
}
