package com.fpt.fci.ekycfull

import com.fpt.fci.ekycfull.domain.LiveDTO
import com.fpt.fci.ekycfull.domain.OcrDTO
import com.fpt.fci.ekycfull.domain.SessionDTO
import com.fpt.fci.ekycfull.domain.model.IdentifyCard

/**
 * Holds what the flow has gathered: the OCR and liveness answers, the chip data and the session.
 */
object EkycResult {

    var ocrData: OcrDTO? = null

    var liveData: LiveDTO? = null

    var sessionData: SessionDTO? = null

    var nfcData: IdentifyCard? = null
        /**
         * Can only be set through setNfcData.
         */
        private set

    fun setNfcData(data: IdentifyCard?) {
        nfcData = data
    }

    /**
     * Clears the results of a flow; the session stays for the next one.
     */
    fun resetResult() {
        ocrData = null
        liveData = null
        nfcData = null
    }

    /**
     * Kept apart from resetResult, so a held session outlives the end of a flow.
     */
    fun resetSession() {
        sessionData = null
    }
}
