/*
 * Groups the enums shared by configuration code: document, liveness and environment choices, plus
 * key sets for input parameters and returned values.
 */
package com.fpt.fci.ekycfull.domain

abstract class BaseConfig {

    enum class DocumentType{
        IDENTITY_CARD, DRIVER_LICENSE, PASSPORT
    }

    enum class LivenessType{
        PHOTO, VIDEO
    }

    enum class EnvironmentType{
        PROD, DEV
    }

    /**
     * Each constant keys one input setting. BACK/FRONT_THRESHOLD match the AutoDetectThreshold
     * fields, and the four fraud thresholds match the CheckFraudThreshold fields.
     */
    enum class ParamType {
        UUID,
        CASE,
        API_KEY,
        LIVENESS_TYPE,
        DOCUMENT_TYPE,
        SHOW_RESULT,
        LIMIT,
        NOT_SHOW,
        SCAN_MRZ,
        SCAN_QRCODE,
        NFC_ONLY,
        NFC_SKIP,
        LANG,
        COUNTRY,
        ENVIRONMENT,
        COLOR,
        SUBMIT_RESULT,
        AUTO_CAPTURE,
        BACK_THRESHOLD,
        FRONT_THRESHOLD,
        RECAPTURED_THRESHOLD,
        PHOTOCOPIED_THRESHOLD,
        CORNER_CUT_THRESHOLD,
        EDITED_THRESHOLD
    }

    /**
     * Keys for returned values, such as OCR and liveness results, captured file paths and an error
     * message.
     */
    enum class ReturnParamType {
        OCR_RESULT,
        VIDEO_CHECK_LIVE_RESULT,
        URL_RESULT,
        FRONT_FILE_PATH,
        BACK_FILE_PATH,
        SELFIE_FILE_PATH,
        VIDEO_FILE_PATH,
        ERROR_MESSAGE,
        TYPE
    }
}
