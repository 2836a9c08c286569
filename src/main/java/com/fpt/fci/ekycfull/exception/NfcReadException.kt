package com.fpt.fci.ekycfull.exception

/**
 * The chip was read, but its files did not match the hashes its security object holds.
 */
class NfcReadException(message: String = "The chip data could not be verified") : Exception(message)
