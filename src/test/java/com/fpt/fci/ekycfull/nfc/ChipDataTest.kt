/*
 * Unit tests for the plain data helpers behind the chip read, run without an Android runtime. They
 * cover the DG13 text parser, the conversion of card dates to the yyMMdd form the access key
 * takes, and the mapping of an MRZ record to a result. They also check the two-digit-year rules
 * and byte-to-hex output. Each test calls one helper directly and compares its output.
 */
package com.fpt.fci.ekycfull.nfc

import com.fpt.fci.ekycfull.lib.innovatrics.MrzRecord
import com.fpt.fci.ekycfull.lib.innovatrics.types.DocumentCode
import com.fpt.fci.ekycfull.lib.innovatrics.types.SexCode
import com.fpt.fci.ekycfull.lib.mrz.MRZResult
import com.fpt.fci.ekycfull.lib.platform.extension.toHex
import com.fpt.fci.ekycfull.lib.platform.utils.DateUtils
import com.fpt.fci.ekycfull.nfc.passport.PassportReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ChipDataTest {

    @Test
    fun tlvParserReadsTheCardFieldsParentsAndPartner() {
        // The DG13 bytes are decoded as UTF-8 before parsing, so the Vietnamese diacritics in
        // names and places come through intact.
        val fields = TlvParser(ChipCard.dg13().toString(Charsets.UTF_8)).parse()

        assertEquals("001099012345", fields["number"])
        assertEquals("NGUYỄN VĂN AN", fields["name"])
        assertEquals("01/02/1990", fields["dateOfBirth"])
        assertEquals("Nam", fields["sex"])
        assertEquals("Hà Nội", fields["address"])
        assertEquals("BÌNH", fields["fatherName"])
        assertEquals("CHI", fields["motherName"])
        assertEquals("DUNG", fields["partnerName"])
    }

    @Test
    fun bacTakesTheMrzDatesAsYyMmDd() {
        // A dd/MM/yyyy date becomes yyMMdd (01/02/1990 gives 900201), a six-digit value passes
        // unchanged, and an ISO date is rejected with ParseException.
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
        // Two-digit birth years split by century: 15 becomes 2015 but 60 becomes 1960. An expiry
        // year 90 stays in the 2000s as 2090, and four-digit years are left alone.
        assertEquals("1/2/2015", DateUtils.normalizeBirthDate("1/2/15"))
        assertEquals("1/2/1960", DateUtils.normalizeBirthDate("1/2/60"))
        assertEquals("01/02/1990", DateUtils.normalizeBirthDate("01/02/1990"))
        assertEquals("1/2/2090", DateUtils.normalizeExpiryDate("1/2/90"))
        // Each byte gives two uppercase hex digits of its unsigned value, so -1 is FF and -128 is
        // 80.
        assertEquals("00FF7F80", byteArrayOf(0, -1, 127, -128).toHex())
    }
}
