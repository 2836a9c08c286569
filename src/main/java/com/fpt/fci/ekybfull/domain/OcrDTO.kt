package com.fpt.fci.ekybfull.domain

import com.google.gson.annotations.SerializedName

/**
 *    Thể hiện dữ liệu sau khi call api OCR thành công
 */
class OcrDTO(
        @SerializedName("code")
        var code : String? = null,
        @SerializedName("message")
        var message : String? = null,
        @SerializedName("errorCode")
        var errorCode : String? = null,
        @SerializedName("errorMessage")
        var errorMessage : String? = null,
        @SerializedName("data")
        var data : Array<FrontDTO>? = null,
        @SerializedName("list_tables")
        var listTables : Array<TableDTO>? = null
)
