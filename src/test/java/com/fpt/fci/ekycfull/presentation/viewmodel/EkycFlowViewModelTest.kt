/*
 * Unit tests of EkycFlowViewModel's display rows and step order, run without any screen. model
 * builds a view model over a configuration with a chosen case, nfc-only flag, uuid, document type
 * and liveness type. ocr and setNfcData fill the EkycResult singleton that buildDisplayResults
 * reads. Each test checks the labels and values of the rows, or the steps that advanceStep moves
 * through.
 */
package com.fpt.fci.ekycfull.presentation.viewmodel

import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.domain.BaseConfig.DocumentType
import com.fpt.fci.ekycfull.domain.BaseConfig.EnvironmentType
import com.fpt.fci.ekycfull.domain.BaseConfig.LivenessType
import com.fpt.fci.ekycfull.domain.ConfigurationContext
import com.fpt.fci.ekycfull.domain.FlowStep
import com.fpt.fci.ekycfull.domain.OcrDTO
import com.fpt.fci.ekycfull.domain.OptionalParam
import com.fpt.fci.ekycfull.domain.RequiredParam
import com.fpt.fci.ekycfull.domain.model.IdentifyCard
import com.fpt.fci.ekycfull.domain.model.RawData
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EkycFlowViewModelTest {

    @After
    fun clear() = EkycResult.resetResult()

    /**
     * nfcOnly fills the eighth optional parameter.
     */
    private fun model(case: Int = 1, nfcOnly: Boolean = false, uuid: String = "u",
                      type: DocumentType = DocumentType.IDENTITY_CARD, liveness: LivenessType = LivenessType.VIDEO) =
        EkycFlowViewModel().apply {
            setConfigContext(ConfigurationContext(
                RequiredParam(uuid, "key", liveness, type, case),
                OptionalParam(0, "#664080", true, 3, false, false, false, nfcOnly, false, "en", "vi",
                    EnvironmentType.PROD, "1.0.0", false, false)))
        }

    private fun ocr(vararg fields: Pair<String, String>) {
        // The answer is built as a map, written to JSON and parsed back with Gson, so OcrDTO gets
        // its items through the field names errorCode and data.
        EkycResult.ocrData = Gson().fromJson(
            Gson().toJson(mapOf("errorCode" to "0", "data" to fields.map { mapOf("key" to it.first, "value" to it.second) })),
            OcrDTO::class.java)
    }

    private fun card(sex: String?, partner: String?) = IdentifyCard(
        number = "001099012345", name = "AN", sex = sex, fatherName = "BINH", motherName = "CHI",
        partnerName = partner, rawData = RawData("", "", "", "", ""))

    @Test
    fun typeAndMrzAreLeftOutOfTheRows() {
        // Type and MRZ items are dropped from the rows, so only ID and Name remain.
        ocr("ID" to "1", "Type" to "8", "MRZ" to "IDVNM", "Name" to "AN")

        assertEquals(listOf("ID", "Name"), model().buildDisplayResults(false).map { it.label })
    }

    @Test
    fun anOcrAnswerWithoutItemsGivesNoRows() {
        EkycResult.ocrData = OcrDTO("0")

        assertEquals(emptyList<String>(), model(case = 2).buildDisplayResults(true).map { it.label })
    }

    @Test
    fun chipRowsFollowForAChipCardAfterALiveCheckWithCaseAboveOne() {
        // A Type of Chip 8 marks a chip card. The chip rows are added only with case 2 and the
        // live flag true, not with case 1 or with the flag false.
        ocr("ID" to "1", "Type" to "Chip 8")
        EkycResult.setNfcData(card("Nam", null))

        assertEquals(listOf("ID"), model(case = 1).buildDisplayResults(true).map { it.label })
        assertEquals(listOf("ID"), model(case = 2).buildDisplayResults(false).map { it.label })
        val rows = model(case = 2).buildDisplayResults(true)
        assertEquals(listOf("ID", "Father Name", "Mother Name", "Partner Name", "Verified"), rows.map { it.label })
        // No partner with sex Nam gives Chưa vợ, and Verified stays false here.
        assertEquals("Chưa vợ", rows[3].value)
        assertEquals("false", rows[4].value)
    }

    @Test
    fun nfcOnlyListsTheChipIdentityAndFillsAMissingPartnerBySex() {
        EkycResult.setNfcData(card("Nữ", null))
        // nfcOnly lists the chip card's fields even without any OCR answer; with sex Nữ a missing
        // partner becomes Chưa chồng.
        val rows = model(nfcOnly = true).buildDisplayResults(false).associate { it.label to it.value }
        assertEquals("001099012345", rows["ID"])
        assertEquals("Chưa chồng", rows["Partner Name"])

        // A uuid of nfc also gives the chip rows. A given partner is kept as it is, and an unknown
        // sex with no partner gives N/A.
        EkycResult.setNfcData(card(null, "DUNG"))
        assertEquals("DUNG", model(uuid = "nfc").buildDisplayResults(false).last { it.label == "Partner Name" }.value)
        EkycResult.setNfcData(card("X", null))
        assertEquals("N/A", model(uuid = "nfc").buildDisplayResults(false).last { it.label == "Partner Name" }.value)
    }

    @Test
    fun stepsFollowTheDocumentAndLivenessType() {
        // Three advances from the start. An identity card with video goes Back, NFC, then
        // VideoCheckLive, and a driver licence with photo goes Back, Selfie, then Init. A passport
        // skips Back and goes straight to VideoCheckLive.
        fun steps(m: EkycFlowViewModel) = (1..3).map { m.advanceStep(); m.currentStep }
        assertEquals(listOf(FlowStep.Back, FlowStep.NFC, FlowStep.VideoCheckLive), steps(model()))
        assertEquals(listOf(FlowStep.Back, FlowStep.Selfie, FlowStep.Init),
            steps(model(type = DocumentType.DRIVER_LICENSE, liveness = LivenessType.PHOTO)))
        assertEquals(FlowStep.VideoCheckLive, steps(model(type = DocumentType.PASSPORT)).first())
    }
}
