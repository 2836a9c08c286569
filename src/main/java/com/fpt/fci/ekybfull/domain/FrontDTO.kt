/*
 * One entry of OcrDTO's data array, filled by Gson; all five properties, score included, are
 * nullable strings.
 */
package com.fpt.fci.ekybfull.domain

import com.google.gson.annotations.SerializedName

class FrontDTO (){

    @SerializedName("key")
    val key: String? = null

    @SerializedName("locale")
    val locale: String? = null

    @SerializedName("name")
    val name :String? = null

    @SerializedName("score")
    val score : String? = null

    @SerializedName("value")
    val value : String? = null

}
