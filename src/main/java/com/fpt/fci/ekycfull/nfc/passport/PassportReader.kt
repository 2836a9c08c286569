package com.fpt.fci.ekycfull.nfc.passport

import android.util.Base64
import com.fpt.fci.ekycfull.domain.model.RawData
import com.fpt.fci.ekycfull.lib.jmrtd.PassportReadResult
import com.fpt.fci.ekycfull.lib.jmrtd.PassportSecurityHandler
import com.fpt.fci.ekycfull.lib.mrz.MRZResult
import com.fpt.fci.ekycfull.nfc.details.NfcPassportReader
import java.io.ByteArrayInputStream
import java.text.SimpleDateFormat
import java.util.Locale
import org.jmrtd.BACKey
import org.jmrtd.PassportService
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.DG2File

/**
 * Reads the chip's files over an opened PassportService. Construction performs BAC with the
 * document number and the birth and expiry dates of the MRZ data; each file read is reported to
 * the callback by name before it is read.
 */
class PassportReader(
    private val service: PassportService,
    private val securityHandler: PassportSecurityHandler,
    mrzInfo: MRZResult,
    private val callback: NfcPassportReader.PassportReadCallback
) {
    /**
     * Caches each file by id. A null value marks a file the chip lacks, so it is not selected
     * again.
     */
    private val files = HashMap<Short, ByteArray?>()

    init {
        // BAC runs during construction, so a failure here propagates out of the constructor and
        // leaves no reader. Every later read uses the session it set up.
        securityHandler.authenticate(
            service,
            BACKey(mrzInfo.documentNumber, toMrzDate(mrzInfo.dateOfBirth), toMrzDate(mrzInfo.expirationDate))
        )
    }

    /**
     * The face image (JPEG or JPEG 2000 bytes) of the first face in DG2, or null without one.
     */
    fun readDg2(): ByteArray? {
        val bytes = read("dg2", PassportService.EF_DG2) ?: return null
        // Only the first image across all face records is returned; any others are ignored.
        val image = DG2File(ByteArrayInputStream(bytes)).faceInfos
            .flatMap { it.faceImageInfos }
            .firstOrNull() ?: return null
        return image.imageInputStream.readBytes()
    }

    /**
     * DG13, the card's personal data, as text for TlvParser; null when the chip has none.
     */
    fun readDg13(): String? = read("dg13", PassportService.EF_DG13)?.toString(Charsets.UTF_8)

    /**
     * Reads COM, DG1 and SOD too, and checks every data group read against the SOD's hashes.
     */
    fun readResult(): PassportReadResult {
        // COM and DG1 are read here only so that they are cached for rawData and for the hash
        // check below.
        read("com", PassportService.EF_COM)
        read("dg1", PassportService.EF_DG1)
        // Without the SOD there are no hashes to check against, so the result is FAILED.
        val sod = read("sod", PassportService.EF_SOD)
            ?: return PassportReadResult(PassportReadResult.ReadState.FAILED)
        // Only groups already read and present are checked. DG2 and DG13 count only if readDg2 or
        // readDg13 ran first. Keys are group numbers, so EF_DG13 goes under 13.
        val dataGroups = DATA_GROUPS.mapNotNull { (number, fid) -> files[fid]?.let { number to it } }.toMap()
        return securityHandler.verify(SODFile(ByteArrayInputStream(sod)), dataGroups)
    }

    /**
     * The files the chip check needs, Base64 encoded; a file not read gives an empty string.
     */
    fun rawData() = RawData(
        com = encoded(PassportService.EF_COM),
        sod = encoded(PassportService.EF_SOD),
        dg1 = encoded(PassportService.EF_DG1),
        dg2 = encoded(PassportService.EF_DG2),
        dg13 = encoded(PassportService.EF_DG13)
    )

    /**
     * NO_WRAP keeps each encoded file on a single line.
     */
    private fun encoded(fid: Short) = files[fid]?.let { Base64.encodeToString(it, Base64.NO_WRAP) } ?: ""

    /**
     * Each file is read once. A file the chip lacks (a card error on select) reads as null; an
     * access error after BAC is thrown to the caller.
     */
    private fun read(name: String, fid: Short): ByteArray? {
        // This is containsKey and not a null test, so a file remembered as missing is returned as
        // null without a new select.
        if (files.containsKey(fid)) return files[fid]
        // The callback hears of the file before the chip is asked for it, and only on the first
        // read.
        callback.onStart(name)
        val bytes = try {
            service.getInputStream(fid).use { it.readBytes() }
        } catch (e: org.jmrtd.AccessDeniedException) {
            throw e
        } catch (e: net.sf.scuba.smartcards.CardServiceException) {
            null
        }
        // Stored even when null, so a missing file is not retried.
        files[fid] = bytes
        return bytes
    }

    companion object {
        /**
         * Data group number paired with its file id; the number is the key the SOD hashes are
         * looked up by.
         */
        private val DATA_GROUPS = listOf(
            1 to PassportService.EF_DG1,
            2 to PassportService.EF_DG2,
            13 to PassportService.EF_DG13
        )

        /**
         * dd/MM/yyyy (as MRZResult normalises dates) or yyMMdd become the yyMMdd that BAC takes.
         */
        fun toMrzDate(date: String?): String {
            val value = date?.trim() ?: return ""
            // Six digits are taken as yyMMdd as they stand, without checking the fields.
            if (value.matches(Regex("\\d{6}"))) return value
            // Non-lenient, so 31/02/1990 throws instead of rolling into March. For example,
            // 01/02/1990 becomes 900201.
            val parsed = SimpleDateFormat("dd/MM/yyyy", Locale.US).apply { isLenient = false }.parse(value)
            return SimpleDateFormat("yyMMdd", Locale.US).format(parsed!!)
        }
    }
}
