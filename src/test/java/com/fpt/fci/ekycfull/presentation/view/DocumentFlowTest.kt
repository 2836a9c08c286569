/*
 * Robolectric tests of the document part of the flow, launched the way a host app does it through
 * HostActivity. start holds a session and opens the SDK activity from the intent the host started.
 * preview captures the front and back images and waits for the preview screen, and upload presses
 * next and waits for either navigation or an alert dialog. The tests then check where navigation
 * went, the current FlowStep, the EkycResult contents or the latest dialog's message.
 */
package com.fpt.fci.ekycfull.presentation.view

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.view.View
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.domain.DataType
import com.fpt.fci.ekycfull.domain.FlowStep
import com.fpt.fci.ekycfull.domain.OcrDTO
import com.fpt.fci.ekycfull.domain.SessionDTO
import com.fpt.fci.ekycfull.presentation.viewmodel.BaseViewModel
import com.fpt.fci.ekycfull.presentation.viewmodel.ResponseCallback
import java.io.File
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import vn.galvenix.example.ExampleDriver
import vn.galvenix.example.HostActivity

@RunWith(RobolectricTestRunner::class)
class DocumentFlowTest {
    private val cards = File("src/test/resources/cards")

    @After
    fun clear() {
        EkycResult.resetResult()
        EkycResult.resetSession()
    }

    /** Starts the identity-card flow behind a held session, at the front side's capture. */
    private fun start(sessionId: String? = "s1"): ActivityController<out Activity> {
        // The 403 test passes a null session id, so its upload is refused with the message No
        // session.
        EkycResult.sessionData = SessionDTO("200", null, sessionId)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The empty callback ignores the result; the host records the intent it started, and
        // ExampleDriver then opens that intent as its own controller.
        host.startEkyc("key", listOf("DOCUMENT_TYPE_ID"), 0) { }
        val controller = ExampleDriver.open(shadowOf(host).nextStartedActivityForResult.intent)
        ExampleDriver.settle(1) { false }
        return controller
    }

    /** Captures both sides. */
    private fun preview(front: String = "front.png", back: String = "back.png", sessionId: String? = "s1",
                        controller: ActivityController<out Activity> = start(sessionId)): EkycActivity {
        val activity = controller.get() as EkycActivity
        ExampleDriver.capture(activity, File(cards, front), video = false)
        ExampleDriver.settle(1) { false }
        // Right after the front capture the step must already be Back, with the switch layout
        // shown as the back side's prompt until it hides during the settle.
        assertEquals(FlowStep.Back, activity.sharedViewModel.currentStep)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.switchLayout).visibility)
        ExampleDriver.settle(3) { activity.findViewById<View>(R.id.switchLayout).visibility == View.GONE }
        ExampleDriver.capture(activity, File(cards, back), video = false)
        ExampleDriver.settle(2) { activity.navController.currentDestination?.id == R.id.previewFragment }
        return activity
    }

    private fun upload(activity: EkycActivity) {
        activity.findViewById<View>(R.id.nextButton).performClick()
        ExampleDriver.settle(30) {
            // Either outcome ends the wait: a good upload leaves the preview, while a refused or
            // failed one shows an alert dialog and stays.
            activity.navController.currentDestination?.id != R.id.previewFragment || ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true
        }
    }

    /**
     * Builds a retrofit Call through a dynamic proxy whose every method returns null; it is used
     * only as the call argument of a callback.
     */
    @Suppress("UNCHECKED_CAST")
    private fun anyCall() = java.lang.reflect.Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(retrofit2.Call::class.java)) { _, _, _ -> null } as retrofit2.Call<Any>

    private fun dialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun bothSidesAreReadByTheServerAndTheFlowGoesOnToTheFaceVideo() {
        val activity = preview()
        upload(activity)

        assertEquals(R.id.videoFragment, activity.navController.currentDestination?.id)
        assertEquals(FlowStep.VideoCheckLive, activity.sharedViewModel.currentStep)
        // The OCR items are turned into a key-to-value map so that fields can be looked up by
        // their label.
        val fields = EkycResult.ocrData!!.data!!.associate { it.key to it.value }
        assertEquals("001099012345", fields["ID"])
        assertEquals("scar on left hand", fields["Features"])
    }

    @Test
    fun aResultDeliveredAgainAfterThePreviewWasLeftKeepsTheStep() {
        val activity = preview()
        // An OCR result is set directly, then finishedLiveData fires twice. The second delivery
        // comes after the preview has been left and must not move the flow a second time.
        EkycResult.ocrData = OcrDTO("0", data = emptyArray())
        val finished = (ExampleDriver.screen(activity) as PreviewFragment).viewModel.finishedLiveData
        finished.value = true
        finished.value = true

        assertEquals(R.id.videoFragment, activity.navController.currentDestination?.id)
        assertEquals(FlowStep.VideoCheckLive, activity.sharedViewModel.currentStep)
    }

    @Test
    fun aLateCallbackFromTheFrontScreenIsNotTakenAsTheBack() {
        val activity = start().get() as EkycActivity
        val front = ExampleDriver.screen(activity) as DocumentFragment
        ExampleDriver.capture(activity, File(cards, "front.png"), video = false)
        ExampleDriver.settle(1) { false }
        // The front screen's capture callback runs again after the flow has moved to Back. The
        // file must not be stored as the back side, and the screen must not change.
        front.onTakePictureCompleted(File(cards, "back.png"))
        ExampleDriver.settle(1) { false }

        assertEquals(R.id.documentFragment, activity.navController.currentDestination?.id)
        assertEquals(FlowStep.Back, activity.sharedViewModel.currentStep)
        assertNull(activity.sharedViewModel.getStepFile(FlowStep.Back))
    }

    /** The Back side's prompt and the upload's loading animation run late; the screen may be gone by then. */
    @Test
    fun leavingBeforeADelayedStepRunsDoesNotCrash() {
        val back = start()
        ExampleDriver.capture(back.get() as EkycActivity, File(cards, "front.png"), video = false)
        ExampleDriver.settle(1) { false }
        // The activity is torn down right after the front capture, while the Back prompt is still
        // pending; the next settle lets that prompt run against a destroyed screen.
        back.pause().stop().destroy()
        ExampleDriver.settle(3) { false }

        val controller = start()
        val preview = ExampleDriver.screen(preview(controller = controller)) as PreviewFragment
        // The loading animation is started and the activity destroyed before it runs, for the same
        // reason.
        preview.showProgressBar()
        controller.pause().stop().destroy()
        ExampleDriver.settle(1) { false }
    }

    @Test
    fun anUnreadableDocumentShowsTheServersMessageAndStays() {
        // Blank images give nothing to read, so the server's own message is shown and the preview
        // stays.
        val activity = preview("blank.png", "blank.png")
        upload(activity)

        assertEquals("No text could be read from the document", dialogMessage())
        assertEquals(R.id.previewFragment, activity.navController.currentDestination?.id)
    }

    @Test
    fun answer403EndsTheFlowWithTheErrorResult() {
        val activity = preview(sessionId = null)
        upload(activity)
        // The refused upload shows No session; confirming the dialog finishes the activity with
        // ekyc_error as the result's error message.
        assertEquals("No session", dialogMessage())
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ExampleDriver.settle(1) { false }

        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.ekyc_error),
            shadowOf(activity).resultIntent.getStringExtra(BaseConfig.ReturnParamType.ERROR_MESSAGE.name))
    }

    @Test
    fun aNetworkFailureShowsNoConnection() {
        val activity = preview()
        val fragment = ExampleDriver.screen(activity) as PreviewFragment
        // The failure is fed straight into a ResponseCallback for the OCR request, as if the
        // network call had failed with an IOException.
        @Suppress("UNCHECKED_CAST")
        ResponseCallback(fragment.viewModel as BaseViewModel, DataType.OCR, BaseConfig.EnvironmentType.PROD)
            .onFailure(anyCall(), IOException("down"))
        ExampleDriver.settle(1) { false }

        assertEquals(activity.getString(R.string.ekyc_no_connection), dialogMessage())
    }

    @Test
    fun recaptureStartsAgainFromTheFront() {
        val activity = preview()
        // Recapture goes back to the document screen with the step reset to Front.
        activity.findViewById<View>(R.id.recaptureButton).performClick()
        ExampleDriver.settle(1) { false }

        assertEquals(R.id.documentFragment, activity.navController.currentDestination?.id)
        assertEquals(FlowStep.Front, activity.sharedViewModel.currentStep)
    }
}
