package com.fpt.fci.ekycfull.lib.jmrtd

/**
 * Outcome of a chip read: SUCCEEDED when every file read matches the hash in the security object.
 */
class PassportReadResult(val state: ReadState, val failedFiles: List<Int> = emptyList()) {
    /**
     * failedFiles holds the numbers of the groups whose hash did not match, and is empty on
     * success.
     */
    enum class ReadState {
        SUCCEEDED,
        FAILED
    }
}
