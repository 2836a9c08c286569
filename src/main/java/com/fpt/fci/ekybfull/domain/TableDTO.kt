/*
 * Gson maps JSON keys onto a title pair and a two-dimensional FrontDTO grid.
 */
package com.fpt.fci.ekybfull.domain

import com.google.gson.annotations.SerializedName

class TableDTO(
    @SerializedName("title_key") val titleKey: String?,
    @SerializedName("title_name") val titleName: String?,
    @SerializedName("data") var data: Array<Array<FrontDTO>>? = null
    )
