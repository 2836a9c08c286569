/*
 * Gson fills these nullable flow settings from the annotated JSON keys, and absent keys stay null.
 */
package com.fpt.fci.ekybfull.domain

import com.google.gson.annotations.SerializedName

class Config (){

    @SerializedName("ekyc_flow")
    val flow :Int? = null

    @SerializedName("is_show_ekyc_result")
    val isShowResult: Boolean? = null

    @SerializedName("is_skip_nfc")
    val isSkipNFC : Boolean? = null

    @SerializedName("limit")
    val limit : Int? = null

    @SerializedName("liveness_type")
    val liveNessType :Int? = null

}
