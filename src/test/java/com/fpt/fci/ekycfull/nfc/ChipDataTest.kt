package com.fpt.fci.ekycfull.nfc

import com.fpt.fci.ekycfull.lib.innovatrics.MrzRecord
import com.fpt.fci.ekycfull.lib.innovatrics.types.DocumentCode
import com.fpt.fci.ekycfull.lib.innovatrics.types.SexCode
import com.fpt.fci.ekycfull.lib.mrz.MRZResult
import com.fpt.fci.ekycfull.lib.platform.extension.toHex
import com.fpt.fci.ekycfull.lib.platform.utils.DateUtils
import com.fpt.fci.ekycfull.nfc.details.NfcPassportReader
import com.fpt.fci.ekycfull.nfc.passport.PassportReader
import com.fpt.fci.ekycfull.lib.jmrtd.PassportSecurityHandler
import net.sf.scuba.smartcards.CardService
import net.sf.scuba.smartcards.CardServiceException
import net.sf.scuba.smartcards.CommandAPDU
import net.sf.scuba.smartcards.ResponseAPDU
import org.jmrtd.AccessDeniedException
import org.jmrtd.BACDeniedException
import org.jmrtd.PACEException
import org.jmrtd.PassportService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ChipDataTest {

    /** DG13 as a Vietnamese chip card lays it out: a header, the number, then tagged fields. */
    private fun dg13(): String {
        val out = ArrayList<Byte>()
        fun add(vararg b: Int) = b.forEach { out += it.toByte() }
        fun field(tag: Int, value: ByteArray) {
            add(0x30, value.size + 5, tag ushr 24, (tag ushr 16) and 0xff, (tag ushr 8) and 0xff, tag and 0xff, 0x0C)
            value.forEach { out += it }
        }
        "H".repeat(29).toByteArray().forEach { out += it }
        add(12); "001099012345".toByteArray().forEach { out += it }
        field(0x0201020C, "NGUYỄN VĂN AN".toByteArray())
        field(0x02010313, "01/02/1990".toByteArray())
        field(0x0201040C, "Nam".toByteArray())
        field(0x0201090C, "Hà Nội".toByteArray())
        val father = "BÌNH".toByteArray()
        val mother = "CHI".toByteArray()
        field(0x02010D30, byteArrayOf(0x30, father.size.toByte()) + father + byteArrayOf(0x30, (mother.size + 2).toByte(), 0x0C, 0) + mother)
        field(0x02010E30, byteArrayOf(0x30, 0x0C) + "DUNG".toByteArray())
        return String(out.toByteArray())
    }

    @Test
    fun tlvParserReadsTheCardFieldsParentsAndPartner() {
        val fields = TlvParser(dg13()).parse()

        assertEquals("001099012345", fields["number"])
        assertEquals("NGUYỄN VĂN AN", fields["name"])
        assertEquals("01/02/1990", fields["dateOfBirth"])
        assertEquals("Nam", fields["sex"])
        assertEquals("Hà Nội", fields["address"])
        assertEquals("BÌNH", fields["fatherName"])
        assertEquals("CHI", fields["motherName"])
        assertEquals("DUNG", fields["partnerName"])
    }

    /** A chip that takes the applet selection and refuses the BAC key. */
    private class RefusingCard : CardService() {
        override fun open() {}
        override fun isOpen() = true
        override fun getATR() = ByteArray(0)
        override fun close() {}
        override fun isConnectionLost(e: Exception?) = false
        override fun transmit(command: CommandAPDU): ResponseAPDU = when (command.ins) {
            0x84 -> ResponseAPDU(ByteArray(8) + byteArrayOf(0x90.toByte(), 0))
            0x82 -> ResponseAPDU(byteArrayOf(0x63, 0))
            else -> ResponseAPDU(byteArrayOf(0x90.toByte(), 0))
        }
    }

    private val mrz = MRZResult(null, null, "01/02/1990", "099012345", "01/02/2030", null, null, null, null, null, null, null, validComposite = null)

    @Test
    fun aRefusedBacKeyEndsTheReadWithAccessDenied() {
        val reported = ArrayList<String>()
        val callback = object : NfcPassportReader.PassportReadCallback {
            override fun onIdentifyCardRead(card: com.fpt.fci.ekycfull.domain.model.IdentifyCard?) {}
            override fun onCardException(exception: CardServiceException) {}
            override fun onBACDeniedException(exception: BACDeniedException) {}
            override fun onAccessDeniedException(exception: AccessDeniedException) {}
            override fun onPACEException(exception: PACEException) {}
            override fun onGeneralException(exception: Throwable) {}
            override fun onStart(type: String) { reported += type }
            override fun onFinish() {}
        }
        val service = PassportService(RefusingCard(), 256, 224, false, true)

        assertThrows(AccessDeniedException::class.java) { PassportReader(service, PassportSecurityHandler(), mrz, callback) }
        assertEquals(emptyList<String>(), reported)
    }

    @Test
    fun bacTakesTheMrzDatesAsYyMmDd() {
        assertEquals("900201", PassportReader.toMrzDate("01/02/1990"))
        assertEquals("300201", PassportReader.toMrzDate("300201"))
        assertThrows(java.text.ParseException::class.java) { PassportReader.toMrzDate("1990-02-01") }
    }

    @Test
    fun anMrzRecordBecomesAResultWithFourDigitYears() {
        val record = MrzRecord(DocumentCode.ID, MrzRecord.MrzFormat.TD1, "VNM", "099012345", "NGUYEN", "VAN AN", "VNM",
            "01/02/90", SexCode.MALE, "01/02/30", true, listOf("IDVNM0990123451", "9002011M3002017VNM", "NGUYEN<<VAN<AN"))
        val result = MRZResult.asMrzResult(record)

        assertEquals("I", result.code)
        assertEquals("M", result.sex)
        assertEquals("01/02/1990", result.dateOfBirth)
        assertEquals("01/02/2030", result.expirationDate)
        assertEquals("TD1", result.format)
        assertEquals("IDVNM0990123451\n9002011M3002017VNM\nNGUYEN<<VAN<AN", result.mrz)
    }

    @Test
    fun datesAndHexFollowTheirRules() {
        assertEquals("1/2/2015", DateUtils.normalizeBirthDate("1/2/15"))
        assertEquals("1/2/1960", DateUtils.normalizeBirthDate("1/2/60"))
        assertEquals("01/02/1990", DateUtils.normalizeBirthDate("01/02/1990"))
        assertEquals("1/2/2090", DateUtils.normalizeExpiryDate("1/2/90"))
        assertEquals("00FF7F80", byteArrayOf(0, -1, 127, -128).toHex())
    }
}
