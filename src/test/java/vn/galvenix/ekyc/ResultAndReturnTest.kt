/*
 * Runs the eKYC SDK end to end under Robolectric. A host activity starts the flow, and
 * ExampleDriver opens the recorded launch intent. The driver is fed card images from the test
 * resources in the camera's place and looks up named options from a map. Finishing then brings
 * control back to the host, whose callback appends JSON strings to results. EkycResult and
 * ExampleDriver keep state outside each test instance, so clear resets both after every test.
 */
package vn.galvenix.ekyc

import android.Manifest
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.EkycSDKActivity
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.domain.FlowStep
import com.fpt.fci.ekycfull.domain.SessionDTO
import com.fpt.fci.ekycfull.domain.model.IdentifyCard
import com.fpt.fci.ekycfull.domain.model.RawData
import com.fpt.fci.ekycfull.presentation.ResultViewHolder
import com.fpt.fci.ekycfull.presentation.view.EkycActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.galvenix.example.ExampleDriver
import vn.galvenix.example.HostActivity

@RunWith(RobolectricTestRunner::class)
class ResultAndReturnTest {
    /**
     * The relative path resolves against the working directory, so the tests must run from the
     * module root.
     */
    private val cards = File("src/test/resources/cards").absolutePath
    /**
     * A fresh list for each test, since JUnit makes a new instance per test method; it gathers
     * every callback of every launch in that test.
     */
    private val results = mutableListOf<String>()

    /**
     * Runs after each test, so driver state and the SDK's stored result and session cannot leak
     * into the next one.
     */
    @After
    fun clear() {
        ExampleDriver.destroyAll()
        EkycResult.resetResult()
        EkycResult.resetSession()
    }

    /** Runs the flow from the host's start to the callback, with these files in the camera's place. */
    private fun run(types: List<String>, options: Map<String, String>, atResult: (EkycActivity) -> Unit = {}) {
        EkycResult.sessionData = SessionDTO("200", null, "s1")
        // Makes camera permission checks report granted throughout the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host.startEkyc("key", types, 0) { results += it }
        // Robolectric records the host's startActivityForResult call without running it; this
        // takes that launch's intent.
        val launched = shadowOf(host).nextStartedActivityForResult
        val sdk = ExampleDriver.open(launched.intent)
        // Per-test options are added after these, so their keys win:
        // leavingBeforeTheEndGivesAFailure maps video to an empty string instead of blank.png.
        val files = mapOf("front" to "$cards/front.png", "back" to "$cards/back.png", "video" to "$cards/blank.png")
        // A name found in neither map gives null; asking for "leave" while an EkycActivity is
        // current also hands it to atResult, so a test can read the result screen.
        ExampleDriver.options = { name ->
            (files + options)[name].also { if (name == "leave" && sdk.get() is EkycActivity) atResult(sdk.get() as EkycActivity) }
        }
        ExampleDriver.drive(sdk.get())
        ExampleDriver.finish(host, launched, sdk)
    }

    @Test
    fun theResultScreenListsTheFieldsAndItsButtonReturnsTheOcrDataAndFiles() {
        var rows = emptyList<String>()
        var count = 0
        run(listOf("DOCUMENT_TYPE_ID"), emptyMap()) { activity ->
            val list = activity.findViewById<RecyclerView>(R.id.resultRecyclerView)
            // itemCount counts every adapter item, but the rows below come only from child views
            // laid out, so only the first two are compared.
            count = list.adapter!!.itemCount
            rows = (0 until list.childCount).mapNotNull { (list.getChildViewHolder(list.getChildAt(it)) as? ResultViewHolder)?.tvLabel?.text?.toString() }
        }

        // seven fields less Type, and the footer
        assertEquals(7, count)
        assertEquals(listOf("ID number", "Full name"), rows.take(2))
        // single() throws unless the callback answered exactly once.
        val json = JsonParser.parseString(results.single()).asJsonObject
        assertEquals("RESULT_SUCCESS", json["message"].asString)
        // OCR fields sit under data.data as an array of objects; the first value matches the ID
        // number row listed first.
        assertEquals("001099012345", json["data"].asJsonObject["data"].asJsonArray[0].asJsonObject["value"].asString)
        assertTrue(File(json["frontFilePath"].asString).exists())
        // Back and video paths are checked only by their endings, although PNG files were fed.
        assertTrue(json["backFilePath"].asString.endsWith("Back.jpg"))
        assertTrue(json["videoFilePath"].asString.endsWith("VideoCheckLive.mp4"))
    }

    @Test
    fun leavingBeforeTheEndGivesAFailure() {
        // With video empty and "leave" answered yes, the one callback is a failure message with no
        // data.
        run(listOf("DOCUMENT_TYPE_ID"), mapOf("video" to "", "leave" to "yes"))

        assertEquals(listOf("""{"message":"RESULT_FAILURE"}"""), results)
    }

    @Test
    fun aChipClientsResultKeepsTheChipFaceOnItsTab() {
        EkycResult.sessionData = SessionDTO("200", null, "s1")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host.startEkyc("key", listOf("DOCUMENT_TYPE_ID"), 0) { }
        // The UUID extra "nfc" is the only change from a normal launch before the activity opens
        // directly, with no flow driven.
        val intent = shadowOf(host).nextStartedActivityForResult.intent.putExtra(BaseConfig.ParamType.UUID.name, "nfc")
        val activity = ExampleDriver.open(intent).get() as EkycActivity
        val face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // assertSame checks that this very bitmap object reaches the image view, not just equal
        // pixels.
        EkycResult.setNfcData(IdentifyCard(faceImage = face, rawData = RawData("", "", "", "", "")))
        // The result screen is reached by navigation alone, so the front step's file is put in the
        // shared view model by hand.
        activity.sharedViewModel.putStepFile(FlowStep.Front, File("$cards/front.png"))
        activity.navController.navigate(R.id.resultFragment)
        ExampleDriver.settle(2) { false }

        assertEquals(3, activity.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        assertSame(face, (activity.findViewById<ImageView>(R.id.resultImageView).drawable as? BitmapDrawable)?.bitmap)
    }

    @Test
    fun severalTypesOfferOnlyThoseAndReturnTheChosenFlowsResult() {
        EkycResult.sessionData = SessionDTO("200", null, "s1")
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host.startEkyc("key", listOf("DOCUMENT_TYPE_ID", "DOCUMENT_TYPE_PASSPORT"), 0) { }
        // With two types the launch opens EkycSDKActivity, a chooser; the cast fails if another
        // activity opens.
        val chooser = ExampleDriver.open(shadowOf(host).nextStartedActivityForResult.intent).get() as EkycSDKActivity
        assertEquals(View.GONE, chooser.findViewById<View>(R.id.btnDelivery).visibility)
        assertEquals(View.VISIBLE, chooser.findViewById<View>(R.id.btnPassport).visibility)

        // This second launch goes through run and picks the ID type; the first launch's callback
        // is empty, so results holds only this answer.
        run(listOf("DOCUMENT_TYPE_ID", "DOCUMENT_TYPE_PASSPORT"), mapOf("choose" to "DOCUMENT_TYPE_ID"))

        val json = JsonParser.parseString(results.single()).asJsonObject
        assertEquals("RESULT_SUCCESS", json["message"].asString)
        assertTrue(json["videoFilePath"].asString.endsWith("VideoCheckLive.mp4"))
    }
}
