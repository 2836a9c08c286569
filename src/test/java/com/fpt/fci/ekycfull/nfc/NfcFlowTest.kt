/*
 * Robolectric tests of the chip-reading step, driven end to end from a started EkycActivity.
 * chipStep captures both card sides and moves on to the NFC screen. tap then gives a ChipCard to
 * ChipIsoDep and delivers a tag-discovered intent. Each test waits on the navigation destination
 * or on the shared view model's nfcStatus. Results land in the EkycResult singleton, which clear
 * resets after every test so that no card or session carries into the next one.
 */
package com.fpt.fci.ekycfull.nfc

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.domain.BaseConfig.ParamType
import com.fpt.fci.ekycfull.domain.SessionDTO
import com.fpt.fci.ekycfull.domain.model.IdentifyCard
import com.fpt.fci.ekycfull.domain.model.RawData
import com.fpt.fci.ekycfull.exception.NfcReadException
import com.fpt.fci.ekycfull.presentation.view.EkycActivity
import com.fpt.fci.ekycfull.presentation.view.NFCStatus
import java.io.File
import org.junit.After
import org.jmrtd.AccessDeniedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import vn.galvenix.example.ExampleDriver

/**
 * ChipIsoDep is registered as a Robolectric shadow, so the reads on a discovered tag go through it
 * and the card set on it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ChipIsoDep::class])
class NfcFlowTest {
    /**
     * Card images are found by a path relative to the working directory the tests run in.
     */
    private val cards = File("src/test/resources/cards")

    @After
    fun clear() {
        ChipIsoDep.card = null
        EkycResult.resetResult()
        EkycResult.resetSession()
    }

    /** A host app's start with case 4 (chip check) on a phone with NFC on, up to the chip step. */
    private fun chipStep(): ActivityController<EkycActivity> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        // A session with code 200 and id s1 is held up front, so the flow starts with a session
        // already in place.
        EkycResult.sessionData = SessionDTO("200", null, "s1")
        // Case 4 is the case that sends the flow through the chip step after the two document
        // sides.
        val intent = Intent(app, EkycActivity::class.java)
            .putExtra(ParamType.API_KEY.name, "key").putExtra(ParamType.UUID.name, "u")
            .putExtra(ParamType.DOCUMENT_TYPE.name, 0).putExtra(ParamType.LIVENESS_TYPE.name, 1)
            .putExtra(ParamType.CASE.name, 4).putExtra(ParamType.SHOW_RESULT.name, true)
        val controller = Robolectric.buildActivity(EkycActivity::class.java, intent).setup()
        val activity = controller.get()
        // A settle follows each capture so that the screen's pending work runs before the next
        // step; a condition of false gives no early exit.
        ExampleDriver.settle(1) { false }
        ExampleDriver.capture(activity, File(cards, "front.png"), video = false)
        ExampleDriver.settle(3) { false }
        ExampleDriver.capture(activity, File(cards, "back.png"), video = false)
        ExampleDriver.settle(2) { false }
        activity.findViewById<View>(R.id.nextButton).performClick()
        // The wait ends once the NFC screen is current; the tests then check the destination
        // themselves.
        ExampleDriver.settle(30) { activity.navController.currentDestination?.id == R.id.nfcFragment }
        return controller
    }

    /**
     * Fails with a null pointer error if no bottom sheet is showing.
     */
    private fun sheetMessage(activity: EkycActivity) =
        activity.displayingBottomSheet!!.requireView().findViewById<TextView>(R.id.tv_message).text.toString()

    private fun tap(controller: ActivityController<EkycActivity>, card: ChipCard) {
        // The card must be set before the intent, because the reader talks to the chip as soon as
        // the activity gets the tag.
        ChipIsoDep.card = card
        val tag = Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(3), arrayOf(Bundle()), 0L)
        // newIntent hands the tag to the activity that is already running, as a phone does when a
        // card is held to it.
        controller.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
    }

    @Test
    fun aChipCardIsReadWithItsMrzDataCheckedByTheServerAndTheFlowGoesOnToTheVideo() {
        val controller = chipStep()
        val activity = controller.get()
        assertEquals(R.id.nfcFragment, activity.navController.currentDestination?.id)
        // These MRZ fields come from the OCR of the captured sides, and the chip read depends on
        // them; a card issued under another number is refused in the next test.
        val mrz = activity.sharedViewModel.livenessResult.value!!
        assertEquals("099012345", mrz.documentNumber)
        assertEquals("01/02/1990", mrz.dateOfBirth)
        assertEquals("01/02/2030", mrz.expirationDate)
        assertEquals(activity.getString(R.string.nfc_title), sheetMessage(activity))

        tap(controller, ChipCard.issue())
        ExampleDriver.settle(30) { activity.navController.currentDestination?.id != R.id.nfcFragment }

        assertEquals(R.id.videoFragment, activity.navController.currentDestination?.id)
        val card = EkycResult.nfcData!!
        assertEquals("001099012345", card.number)
        assertEquals("NGUYỄN VĂN AN", card.name)
        assertEquals("15/03/2021", card.issueDate)
        assertEquals("01/02/2030", card.expiryDate)
        assertNotNull(card.faceImage)
        // With results shown, the rows end in a Verified row, whose value here is true after a
        // good chip read.
        assertEquals("true", activity.sharedViewModel.buildDisplayResults(true).single { it.label == "Verified" }.value)
    }

    @Test
    fun aRefusedKeyOrAFileFailingItsHashEndsTheReadWithItsMessage() {
        val controller = chipStep()
        val activity = controller.get()
        val status = activity.sharedViewModel.nfcStatus

        // A card issued under another document number does not match the MRZ values, so the chip
        // refuses access.
        tap(controller, ChipCard.issue(documentNumber = "099012346"))
        ExampleDriver.settle(10) { status.value is NFCStatus.Fail }
        assertTrue((status.value as NFCStatus.Fail).throwable is AccessDeniedException)
        assertEquals(activity.getString(R.string.ekyc_error_occur), sheetMessage(activity))

        // A tampered card gets past access, but one of its files fails its hash check;
        // error_hash_verify is shown and no card is stored.
        tap(controller, ChipCard.issue(tampered = true))
        ExampleDriver.settle(10) { (status.value as? NFCStatus.Fail)?.throwable is NfcReadException }
        assertTrue((status.value as NFCStatus.Fail).throwable is NfcReadException)
        assertEquals(activity.getString(R.string.error_hash_verify), sheetMessage(activity))
        assertNull(EkycResult.nfcData)
    }

    @Test
    fun aChipWithoutDg13GivesNoCardAndTheStepWaits() {
        val controller = chipStep()
        val activity = controller.get()

        tap(controller, ChipCard.issue(withDg13 = false))
        // Without DG13 the status stops at the sod file, and the extra settle shows that nothing
        // moves on after that.
        ExampleDriver.settle(10) { (activity.sharedViewModel.nfcStatus.value as? NFCStatus.Reading)?.value == "sod" }
        ExampleDriver.settle(2) { false }

        assertEquals(activity.getString(R.string.ekyc_reading) + "sod", sheetMessage(activity))
        assertNull(EkycResult.nfcData)
        assertEquals(R.id.nfcFragment, activity.navController.currentDestination?.id)
    }

    /** A read card whose files the chip check lacks: the check's answer is shown in the rows. */
    @Test
    fun aChipCheckWithMissingFilesIsNotVerified() {
        val activity = chipStep().get()
        // The raw data fields are all empty, so the check has none of the chip files; the upload
        // is started by hand, with a Success status already set.
        val card = IdentifyCard(number = "001099012345", sex = "Nam", rawData = RawData("", "", "", "", ""))
        EkycResult.setNfcData(card)
        activity.sharedViewModel.nfcStatus.value = NFCStatus.Success(card)
        activity.sharedViewModel.uploadNfcData()
        ExampleDriver.settle(30) { activity.navController.currentDestination?.id != R.id.nfcFragment }

        assertEquals("false", activity.sharedViewModel.buildDisplayResults(true).single { it.label == "Verified" }.value)
    }
}
