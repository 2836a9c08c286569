/*
 * Runs the business document flow end to end under Robolectric: a host activity starts the SDK for
 * a result, a driver opens and drives the SDK activity from the launched intent, and each test
 * checks screens, files or the string the host's callback receives. start must come before drive
 * or any screen lookup, because it sets the session, grants the camera permission and fills host,
 * launched and sdk. EkycResult holds its session and result between tests, so the @After step
 * resets both after the driver's activities are destroyed.
 */
package com.fpt.fci.ekybfull.presentation.view

import android.Manifest
import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fpt.fci.ekybfull.EkycResult
import com.fpt.fci.ekybfull.R
import com.fpt.fci.ekybfull.domain.SessionDTO
import com.fpt.fci.ekybfull.utils.TableView
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import vn.galvenix.example.ExampleDriver
import vn.galvenix.example.HostActivity

@RunWith(RobolectricTestRunner::class)
class KybFlowTest {
    /**
     * Card images are found relative to the working directory; pages reach the driver as absolute
     * paths joined by commas.
     */
    private val cards = File("src/test/resources/cards").absolutePath
    /**
     * Each value the host's result callback gets, in order; the 403 test expects exactly one null
     * entry.
     */
    private val results = mutableListOf<String?>()
    /**
     * These three are set only by start; reading one before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var host: HostActivity
    private lateinit var launched: ShadowActivity.IntentForResult
    private lateinit var sdk: ActivityController<out Activity>

    @After
    fun clear() {
        ExampleDriver.destroyAll()
        EkycResult.resetResult()
        EkycResult.resetSession()
    }

    /**
     * The session is stored before the SDK starts. The host's launch is then taken from the
     * shadow's queue, and the SDK activity is opened from that exact intent.
     */
    private fun start(sessionId: String? = "s1"): EkycActivity {
        EkycResult.setSessionData(SessionDTO("200", null, sessionId))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host.startEkyb("key", "uuid", 0) { results += it }
        // Robolectric removes the intent from the queue as it returns it, so a second call would
        // not return the same launch.
        launched = shadowOf(host).nextStartedActivityForResult
        sdk = ExampleDriver.open(launched.intent)
        return sdk.get() as EkycActivity
    }

    /**
     * The "pages" option answers with the given comma list and every other option with null.
     * finish gets the host and the launch record, and the tests read results only after it.
     */
    private fun drive(activity: EkycActivity, pages: String) {
        ExampleDriver.options = { if (it == "pages") pages else null }
        ExampleDriver.drive(activity)
        ExampleDriver.finish(host, launched, sdk)
    }

    private fun screen(activity: EkycActivity): Fragment? = ExampleDriver.screen(activity)

    @Test
    fun uploadedPagesAreExtractedShownWithTheirTableAndReturned() {
        val activity = start()
        var tables = emptyList<TableView>()
        var tabs = View.GONE
        ExampleDriver.options = { name ->
            if (name == "pages") "$cards/front.png,$cards/back.png" else null
        }
        // Runs on every layout pass and keeps the TableView children of resultLayout and the tab
        // strip's visibility. Until resultLayout exists it returns early, so once the flow ends
        // the variables hold the last result screen that was laid out.
        val fragmentWatch = Runnable {
            val layout = activity.findViewById<ConstraintLayout>(R.id.resultLayout) ?: return@Runnable
            tables = (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<TableView>()
            tabs = activity.findViewById<View>(R.id.tab_layout).visibility
        }
        // Registered before drive so that layouts made during the flow are seen.
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener { fragmentWatch.run() }
        ExampleDriver.drive(activity)
        ExampleDriver.finish(host, launched, sdk)

        assertEquals(1, tables.size)
        assertEquals(View.VISIBLE, tabs)
        // single() throws unless the callback fired exactly once. The first data value must be the
        // twelve-digit card number and the first table must be titled Pages.
        val json = JsonParser.parseString(results.single()).asJsonObject
        assertEquals("0", json["errorCode"].asString)
        assertEquals("001099012345", json["data"].asJsonArray[0].asJsonObject["value"].asString)
        assertEquals("Pages", json["list_tables"].asJsonArray[0].asJsonObject["title_name"].asString)
    }

    @Test
    fun theStripAddsSelectsDeletesAndRetakesPages() {
        val activity = start()
        // The current screen is read only after settle; the cast throws ClassCastException if any
        // other fragment is shown.
        ExampleDriver.settle(1) { false }
        val fragment = screen(activity) as DocumentFragmentKYB
        val strip = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val preview = activity.findViewById<View>(R.id.imagePreview)
        assertEquals(View.GONE, strip.visibility)
        // Each pass copies front.png into the file getFile returns for Front0, Front1 or Front2
        // and reports it as a taken picture, which gives three pages.
        repeat(3) {
            val page = activity.getFile("Front$it")
            File("$cards/front.png").copyTo(page, overwrite = true)
            fragment.onTakePictureCompleted(page)
        }
        ExampleDriver.settle(1) { false }
        assertEquals(3, strip.adapter!!.itemCount)
        assertEquals(View.VISIBLE, strip.visibility)

        fun page(index: Int, id: Int) = strip.getChildAt(index).findViewById<View>(id)
        // A second click on the same page image hides the preview that the first click showed.
        page(0, R.id.imageView7).performClick()
        assertEquals(View.VISIBLE, preview.visibility)
        page(0, R.id.imageView7).performClick()
        assertEquals(View.GONE, preview.visibility)

        // Selecting page 1 and then deleting it drops the count from 3 to 2 and removes Front1
        // from disk.
        page(1, R.id.imageView7).performClick()
        page(1, R.id.imgDel).performClick()
        ExampleDriver.settle(1) { false }
        assertEquals(2, strip.adapter!!.itemCount)
        assertFalse(activity.getFile("Front1").exists())

        // Recapture clears every page: the count goes to 0, the strip hides and Front0 is gone
        // from disk.
        activity.findViewById<View>(R.id.imgReCapture).performClick()
        ExampleDriver.settle(1) { false }
        assertEquals(0, strip.adapter!!.itemCount)
        assertEquals(View.GONE, strip.visibility)
        assertFalse(activity.getFile("Front0").exists())
    }

    @Test
    fun anEmptyPageShowsTheServersMessageAndStays() {
        val activity = start()
        // A zero-byte PNG in the external files folder is driven as the only page.
        File(activity.getExternalFilesDir(null), "empty.png").apply { writeBytes(ByteArray(0)) }.also {
            drive(activity, it.absolutePath)
        }

        // The text is read from the dialog's android.R.id.message view; !! throws if the dialog
        // has none. The flow must stay on the document screen, and the host must get no result.
        assertEquals("A page is missing or empty", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).let {
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
        })
        assertTrue(screen(activity) is DocumentFragmentKYB)
        assertTrue(results.isEmpty())
    }

    @Test
    fun answer403EndsTheFlowWithNoResult() {
        val activity = start()
        ExampleDriver.settle(1) { false }
        val fragment = screen(activity) as DocumentFragmentKYB
        // Every method of this proxy Call returns null, so a method with a primitive return type
        // would throw NullPointerException. The call is only passed as the callback's argument.
        @Suppress("UNCHECKED_CAST")
        val call = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(retrofit2.Call::class.java)) { _, _, _ -> null } as retrofit2.Call<Any>
        val body = okhttp3.ResponseBody.create(okhttp3.MediaType.parse("application/json"),
            """{"code":"403","message":"Refused","errorCode":"403","errorMessage":"Refused"}""")
        // The PROD OCR callback is fed a 403 error response directly, with no network in between.
        // After the dialog's positive button is pressed, the activity must be finishing and
        // exactly one null result must reach the host.
        fragment.viewModel.createCallback(com.fpt.fci.ekybfull.domain.BaseConfig.EnvironmentType.PROD,
            com.fpt.fci.ekybfull.domain.DataType.OCR).onResponse(call, retrofit2.Response.error(403, body))
        // getLatestDialog throws ClassCastException or NullPointerException here unless an
        // AlertDialog was shown.
        ExampleDriver.settle(1) { false }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ExampleDriver.settle(1) { false }
        ExampleDriver.finish(host, launched, sdk)

        assertTrue(activity.isFinishing)
        assertEquals(listOf<String?>(null), results)
    }

    @Test
    fun tablesChainBelowTheRowsAndTheButtonBelowTheLastTable() {
        val activity = start()
        // The result is set straight into EkycResult with no rows and two tables, A with one cell
        // and B with two. The test then navigates straight to the result screen.
        EkycResult.ocrData = com.google.gson.Gson().fromJson(
            """{"errorCode":"0","data":[],"list_tables":[
               {"title_name":"A","data":[[{"value":"1"}]]},{"title_name":"B","data":[[{"value":"2"},{"value":"3"}]]}]}""",
            com.fpt.fci.ekybfull.domain.OcrDTO::class.java)
        ExampleDriver.settle(1) { false }
        activity.navController.navigate(R.id.resultFragment)
        ExampleDriver.settle(1) { false }

        val layout = activity.findViewById<ConstraintLayout>(R.id.resultLayout)
        val tables = (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<TableView>()
        // topToBottom holds ConstraintLayout.LayoutParams.UNSET when a view has no such
        // constraint.
        fun below(view: View) = (view.layoutParams as ConstraintLayout.LayoutParams).topToBottom
        // Each view is expected directly below the one before it: the first table below the row
        // list, the second below the first, and the complete button below the last table.
        assertEquals(R.id.resultRecyclerView, below(tables[0]))
        assertEquals(tables[0].id, below(tables[1]))
        assertEquals(tables[1].id, below(activity.findViewById(R.id.completeButton)))
    }
}
