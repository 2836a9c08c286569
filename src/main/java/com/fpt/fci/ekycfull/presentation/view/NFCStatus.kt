/*
 * Represents an NFC card read as a closed set of states: idle, reading, success with a card, or
 * failure.
 */
package com.fpt.fci.ekycfull.presentation.view

import com.fpt.fci.ekycfull.domain.model.IdentifyCard

sealed class NFCStatus {
    object Idle : NFCStatus()
    class Reading(val value: String) : NFCStatus()

    class Success(val card: IdentifyCard) : NFCStatus()

    /**
     * The throwable is nullable, so code handling a failure must cope with one that has no cause.
     */
    class Fail(val throwable: Throwable?) : NFCStatus()
}
