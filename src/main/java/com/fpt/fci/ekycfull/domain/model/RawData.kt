package com.fpt.fci.ekycfull.domain.model

/**
 * The chip's files as read, Base64 encoded, for the server's chip check.
 */
data class RawData(
    val com: String,
    val sod: String,
    val dg1: String,
    val dg2: String,
    val dg13: String
)
