package com.fpt.fci.ekybfull.domain

abstract class BaseConfig {

    /**
     * Any value other than PROD or DEV selects the else URL in the service factories.
     */
    enum class EnvironmentType{
        PROD,DEV,STAGING
    }

    enum class LivenessType{
        PHOTO,VIDEO,ACTIVE_VIDEO
    }

    enum class DocumentType{
        IDENTITY_CARD,DRIVER_LICENSE,PASSPORT,KYB
    }

    /**
     * Only the first few constants carry comments, so the rest are known by name alone.
     */
    enum class ParamType{
        UUID,        //     uuid
        CASE,        //     Case
        API_KEY,     //    Apikey
        LIVENESS_TYPE, //    Kiểu selfie
        DOCUMENT_TYPE, //    Loại thẻ
        SHOW_RESULT,    //   Hiển thị kết quả
        LIMIT,
        NOT_SHOW,
        SCAN_MRZ,
        SCAN_QRCODE,
        NFC_ONLY,
        NFC_WITH_LIVE,
        NFC_SKIP,
        LANG,         // Ngôn ngữ
        COUNTRY,      // Quốc gia
        ENVIRONMENT , //Đây là môi trường

        COLOR,       // màu sắc chung của giao diện

        SUBMIT_RESULT,
        /**
         * SESSION_ID is a separate key from UUID, which also has its own constant.
         */
        SESSION_ID,
        AUTO_CAPTURE,
        BACK_THRESHOLD,
        FRONT_THRESHOLD,
        RECAPTURED_THRESHOLD,
        PHOTOCOPIED_THRESHOLD,
        CORNER_CUT_THRESHOLD,
        EDITED_THRESHOLD
    }

    /**
     *   Đây là kiểu dữ liệu trả về
     */
    enum class ReturnParamType {

        //      Thông tin OCR
        OCR_RESULT,
        /**
         * From here on, constants after OCR_RESULT carry results and file paths; TYPE has no
         * comment.
         */
        VIDEO_CHECK_LIVE_RESULT,
        URL_RESULT,
        FRONT_FILE_PATH ,          //  Path of Front file
        BACK_FILE_PATH  ,          //  Path of Back file
        SELFIE_FILE_PATH,          //  Selfie path
        VIDEO_FILE_PATH,           //  Video Selfie Path
        ERROR_MESSAGE,             //  Messsage error
        TYPE
    }
}
