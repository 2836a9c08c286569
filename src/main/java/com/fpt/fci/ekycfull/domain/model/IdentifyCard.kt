package com.fpt.fci.ekycfull.domain.model

import android.graphics.Bitmap

/**
 * What a chip card holds: the face, the DG13 fields and the raw files the chip check needs. An
 * NFC-only start fills only number, dob and expiryDate, the data that opens the chip.
 */
data class IdentifyCard(
    val faceImage: Bitmap? = null,
    val number: String? = null,
    val name: String? = null,
    val dob: String? = null,
    val sex: String? = null,
    val nationality: String? = null,
    val religion: String? = null,
    val placeOfOrigin: String? = null,
    val placeOfResidence: String? = null,
    val issueDate: String? = null,
    val expiryDate: String? = null,
    val personalIdentification: String? = null,
    val fatherName: String? = null,
    val motherName: String? = null,
    val partnerName: String? = null,
    val rawData: RawData
)
