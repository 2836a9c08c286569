package com.fpt.fci.ekycfull.utils

import android.content.Context
import com.fpt.fci.ekycfull.R

/**
 * Keys are lower case, and lookups lowercase the key, so "Date of birth" and "DATE OF BIRTH" both
 * match.
 */
private val LABELS = mapOf(
    "id" to R.string.label_id,
    "name" to R.string.label_name,
    "date of birth" to R.string.label_date_of_birth,
    "sex" to R.string.label_sex,
    "nationality" to R.string.label_nationality,
    "religion" to R.string.label_religion,
    "home" to R.string.label_home,
    "address" to R.string.label_address,
    "issue date" to R.string.label_issue_date,
    "expired date" to R.string.label_expired_date,
    "features" to R.string.label_features,
    "father name" to R.string.label_father_name,
    "mother name" to R.string.label_mother_name,
    "partner name" to R.string.label_partner_name,
    "verified" to R.string.label_verified
)

/**
 * The label shown for an OCR or chip field key; a key without a label is shown as it is.
 */
fun Context.getLocalizedLabel(key: String): String =
    LABELS[key.lowercase()]?.let { getString(it) } ?: key
