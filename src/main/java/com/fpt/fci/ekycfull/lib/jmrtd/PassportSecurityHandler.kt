package com.fpt.fci.ekycfull.lib.jmrtd

import java.security.MessageDigest
import org.jmrtd.BACKey
import org.jmrtd.PassportService
import org.jmrtd.lds.SODFile

/**
 * Opens the chip with Basic Access Control and checks the files read against the security object.
 */
class PassportSecurityHandler {

    /**
     * Throws BACDeniedException when the chip refuses the key made from the MRZ data.
     */
    fun authenticate(service: PassportService, key: BACKey) {
        // The applet is selected before BAC, because the key check runs against the selected
        // application.
        service.sendSelectApplet(false)
        service.doBAC(key)
    }

    /**
     * Compares each data group read with the hash that the SOD gives for its number.
     */
    fun verify(sod: SODFile, dataGroups: Map<Int, ByteArray>): PassportReadResult {
        // digest() resets the MessageDigest after each call, so one instance serves every group.
        val digest = MessageDigest.getInstance(sod.digestAlgorithm)
        val hashes = sod.dataGroupHashes
        // A group with no hash in the SOD compares false and is reported as failed. Groups listed
        // in the SOD but not read are not checked.
        val failed = dataGroups.filter { (number, bytes) ->
            !MessageDigest.isEqual(hashes[number], digest.digest(bytes))
        }.keys.toList()
        return PassportReadResult(
            if (failed.isEmpty()) PassportReadResult.ReadState.SUCCEEDED else PassportReadResult.ReadState.FAILED,
            failed
        )
    }
}
