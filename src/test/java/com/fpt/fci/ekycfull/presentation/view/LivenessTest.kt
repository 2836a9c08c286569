/*
 * Robolectric tests of the face step: recording and checking the video, switching to the
 * self-recording screen, the retry limit, refusals, network failures, and face matching against a
 * chip or document image. videoStep launches the flow through HostActivity and jumps straight to
 * the video screen by setting the step and calling navigateToVideo. answer feeds a chosen LiveDTO
 * through ResponseCallback as if the server had replied. A session is held before each test and
 * EkycResult is reset after it, so the results in liveData belong to one test only.
 */
package com.fpt.fci.ekycfull.presentation.view

import android.Manifest
import android.app.AlertDialog
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.domain.ConfigurationContext
import com.fpt.fci.ekycfull.domain.DataType
import com.fpt.fci.ekycfull.domain.FlowStep
import com.fpt.fci.ekycfull.domain.LiveDTO
import com.fpt.fci.ekycfull.domain.OptionalParam
import com.fpt.fci.ekycfull.domain.RequiredParam
import com.fpt.fci.ekycfull.domain.SessionDTO
import com.fpt.fci.ekycfull.domain.model.IdentifyCard
import com.fpt.fci.ekycfull.domain.model.RawData
import com.fpt.fci.ekycfull.presentation.viewmodel.EkycViewModel
import com.fpt.fci.ekycfull.presentation.viewmodel.ResponseCallback
import com.fpt.fci.ekycfull.utils.navigateToVideo
import java.io.File
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import retrofit2.Call
import retrofit2.Response
import vn.galvenix.example.ExampleDriver
import vn.galvenix.example.HostActivity

@RunWith(RobolectricTestRunner::class)
class LivenessTest {
    /**
     * Both media fields point at card images: the video capture is fed blank.png and the selfie
     * front.png.
     */
    private val video = File("src/test/resources/cards/blank.png")
    private val face = File("src/test/resources/cards/front.png")

    @Before
    fun hold() {
        // Every test starts with a held session of code 200 and id s1.
        EkycResult.sessionData = SessionDTO("200", null, "s1")
    }

    @After
    fun clear() {
        EkycResult.resetResult()
        EkycResult.resetSession()
    }

    /** The flow at its video step, as navigateToVideo opens it after the document steps. */
    private fun videoStep(uuid: String? = null): EkycActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host.startEkyc("key", listOf("DOCUMENT_TYPE_ID"), 0) { }
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        // An optional UUID extra is added to the host's intent before it is opened.
        uuid?.let { intent.putExtra(BaseConfig.ParamType.UUID.name, it) }
        val activity = ExampleDriver.open(intent).get() as EkycActivity
        // The step is set to VideoCheckLive before navigating, so the flow state matches the
        // screen that opens.
        activity.sharedViewModel.updateCurrentStep(FlowStep.VideoCheckLive)
        activity.navigateToVideo(activity.navController)
        ExampleDriver.settle(1) { false }
        return activity
    }

    @Suppress("UNCHECKED_CAST")
    private fun answer(activity: EkycActivity, live: LiveDTO) {
        val fragment = ExampleDriver.screen(activity) as VideoFragment
        // The Call is a dynamic proxy whose methods all return null; it is passed only as the call
        // argument of onResponse.
        val call = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Call::class.java)) { _, _, _ -> null } as Call<Any>
        ResponseCallback(fragment.viewModel, DataType.LIVE, BaseConfig.EnvironmentType.PROD).onResponse(call, Response.success(live))
        ExampleDriver.settle(1) { false }
    }

    @Test
    fun theRecordedVideoIsCheckedAndTheResultScreenOpens() {
        val activity = videoStep()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imgSwitch).visibility)
        ExampleDriver.capture(activity, video, video = true)
        ExampleDriver.settle(30) { activity.navController.currentDestination?.id == R.id.resultFragment }

        assertEquals(R.id.resultFragment, activity.navController.currentDestination?.id)
        assertEquals("200", EkycResult.liveData?.code)
    }

    @Test
    fun theSwitchButtonOpensTheSelfRecordingScreenWhichFallsBackWithoutACamera() {
        val activity = videoStep()
        val visited = mutableListOf<Int>()
        // The listener is also called at once with the current destination, so the list starts
        // with videoFragment.
        activity.navController.addOnDestinationChangedListener { _, destination, _ -> visited += destination.id }
        activity.findViewById<View>(R.id.imgSwitch).performClick()
        ExampleDriver.settle(5) { visited.size > 2 }

        // The self-recording screen falls back to videoFragment because the test device gives it
        // no camera.
        assertEquals(listOf(R.id.videoFragment, R.id.videoFragment1, R.id.videoFragment), visited)
        assertTrue(ExampleDriver.screen(activity) is VideoFragment)
    }

    @Test
    fun failedChecksCountUpToTheLimitThenTheFlowEnds() {
        val activity = videoStep()
        val tryButton = { activity.findViewById<TextView>(R.id.tvTry) }
        // Each of three failed checks leaves a Try again button that starts another attempt. The
        // fourth failure brings retryCount to 4 and turns the button into Exit, which finishes the
        // activity.
        repeat(3) {
            answer(activity, LiveDTO(code = "400", message = "No face"))
            assertEquals(activity.getString(R.string.try_agan), tryButton().text)
            tryButton().performClick()
        }
        answer(activity, LiveDTO(code = "400", message = "No face"))
        assertEquals(4, activity.sharedViewModel.retryCount)
        assertEquals(activity.getString(R.string.ekyc_exit), tryButton().text)
        tryButton().performClick()

        assertTrue(activity.isFinishing)
    }

    @Test
    fun answer403EndsTheFlowAtOnce() {
        val activity = videoStep()
        // A 403 answer skips the retry count and shows Exit after the first failure.
        answer(activity, LiveDTO(code = "403", message = "Refused"))
        assertEquals(activity.getString(R.string.ekyc_exit), activity.findViewById<TextView>(R.id.tvTry).text)
        activity.findViewById<View>(R.id.tvTry).performClick()

        assertTrue(activity.isFinishing)
    }

    @Test
    fun aNetworkFailureResendsTheSameVideo() {
        val activity = videoStep()
        // The video is recorded, then postError(true) raises the no-internet or busy-server
        // dialog. Its positive button resends the recorded video, which this time reaches the
        // result screen.
        ExampleDriver.capture(activity, video, video = true)
        (ExampleDriver.screen(activity) as VideoFragment).viewModel.postError(true)
        ExampleDriver.settle(1) { false }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(activity.getString(R.string.no_internet_server_busy), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ExampleDriver.settle(30) { activity.navController.currentDestination?.id == R.id.resultFragment }

        assertEquals(R.id.resultFragment, activity.navController.currentDestination?.id)
    }

    @Test
    fun theChipFaceGoesWithTheVideoForFaceMatching() {
        // An 8 by 8 chip face image is stored before the step opens, so the submission carries a
        // face for matching and the answer has a similarity.
        EkycResult.setNfcData(IdentifyCard(faceImage = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), rawData = RawData("", "", "", "", "")))
        val activity = videoStep()
        ExampleDriver.capture(activity, video, video = true)
        ExampleDriver.settle(30) { EkycResult.liveData != null }

        assertNotNull(EkycResult.liveData?.faceMatch?.similarity)
    }

    @Test
    fun aChipClientWithoutAChipFaceSendsTheVideoAlone() {
        // With UUID nfc but no chip data, the video goes alone and the answer carries no
        // faceMatch.
        val activity = videoStep(uuid = "nfc")
        ExampleDriver.capture(activity, video, video = true)
        ExampleDriver.settle(30) { EkycResult.liveData != null }

        assertEquals("200", EkycResult.liveData?.code)
        assertNull(EkycResult.liveData?.faceMatch)
    }

    /**
     * Builds a configuration for the chosen liveness type over an identity card, with the optional
     * values fixed.
     */
    private fun config(liveness: BaseConfig.LivenessType) = ConfigurationContext(
        RequiredParam("uuid", "key", liveness, BaseConfig.DocumentType.IDENTITY_CARD, 1),
        OptionalParam(0, "#664080", true, 3, false, false, false, false, false, "en", "vi",
            BaseConfig.EnvironmentType.PROD, "1.0.0", false, false)
    )

    @Test
    fun aSelfieGoesToFaceMatchingWithTheDocumentAndAVideoAloneToLiveness() {
        ExampleDriver.settle(1) { false }
        EkycResult.liveData = null
        // PHOTO liveness with a face file sends the selfie for face matching, so faceMatch is
        // filled.
        EkycViewModel().submitLiveness(face, video, config(BaseConfig.LivenessType.PHOTO), false, false)
        ExampleDriver.settle(30) { EkycResult.liveData != null }
        assertNotNull(EkycResult.liveData?.faceMatch)

        EkycResult.liveData = null
        // VIDEO liveness with no face sends the video alone: code 200 and no faceMatch.
        EkycViewModel().submitLiveness(null, video, config(BaseConfig.LivenessType.VIDEO), false, false)
        ExampleDriver.settle(30) { EkycResult.liveData != null }
        assertEquals("200", EkycResult.liveData?.code)
        assertNull(EkycResult.liveData?.faceMatch)
    }
}
