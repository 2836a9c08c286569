/*
 * Robolectric tests of how the SDK activity starts: with a held session, without one, with a blank
 * or missing key, and with the camera refused. start launches the flow from HostActivity with a
 * result callback that records each answer in results. It also keeps the host, the launched intent
 * and the SDK controller, so a test can hand the finished result back. Invalid input finishes the
 * activity with an error message in its result intent.
 */
package com.fpt.fci.ekycfull.presentation.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import vn.galvenix.example.ExampleDriver
import vn.galvenix.example.ExampleSession
import vn.galvenix.example.HostActivity

@RunWith(RobolectricTestRunner::class)
class EkycActivityStartTest {
    /**
     * Filled by the host's callback once ExampleDriver.finish delivers the result back to it.
     */
    private val results = mutableListOf<String>()

    @After
    fun clear() {
        EkycResult.resetResult()
        EkycResult.resetSession()
    }

    /**
     * These three are set by start and read by the tests that finish the flow back to the host.
     */
    private lateinit var host: HostActivity
    private lateinit var launched: ShadowActivity.IntentForResult
    private lateinit var sdk: ActivityController<out Activity>

    private fun start(apiKey: String = "key", grantCamera: Boolean = true): EkycActivity {
        // Camera permission is granted before launch, except in the test of the refusal path.
        if (grantCamera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        host.startEkyc(apiKey, listOf("DOCUMENT_TYPE_ID"), 0) { results += it }
        launched = shadowOf(host).nextStartedActivityForResult
        sdk = ExampleDriver.open(launched.intent)
        return sdk.get() as EkycActivity
    }

    @Test
    fun withASessionHeldTheDocumentCaptureScreenOpens() {
        // ExampleSession.hold keeps a session with id s1 available, so the start is not refused.
        ExampleSession.hold("s1")
        val activity = start()
        ExampleDriver.settle(1) { false }

        assertEquals(R.id.documentFragment, activity.navController.currentDestination?.id)
        assertEquals("Identity card", activity.findViewById<TextView>(R.id.titleTextView).text)
        assertNotNull(activity.findViewById<FloatingActionButton>(R.id.fab))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutASessionTheStandInRefusesTheLicenceAndTheAnswerIsKept() {
        val activity = start()
        // Without a held session the answer is kept with code 403 and no id, and the activity
        // stays open rather than finishing.
        ExampleDriver.settle { EkycResult.sessionData != null }

        assertEquals("403", EkycResult.sessionData?.code)
        assertNull(EkycResult.sessionData?.sessionId)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aBlankApiKeyEndsWithTheErrorResult() {
        ExampleSession.hold("s1")
        // A key of one space counts as blank.
        val activity = start(apiKey = " ")

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals("Required parameter is not valid",
            shadowOf(activity).resultIntent.getStringExtra(BaseConfig.ReturnParamType.ERROR_MESSAGE.name))
        // finish passes the SDK's result back to the host, and the host's callback turns it into
        // the RESULT_FAILURE JSON.
        ExampleDriver.finish(host, launched, sdk)
        assertEquals(listOf("""{"message":"RESULT_FAILURE"}"""), results)
    }

    /** A caller's own intent without the key and the types, and no session held. */
    @Test
    fun aMissingKeyOrTypeEndsWithTheErrorResultBeforeAnySession() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A bare intent with no extras that bypasses HostActivity, so no key, types or session are
        // present.
        val activity = Robolectric.buildActivity(EkycActivity::class.java, Intent(app, EkycActivity::class.java)).setup().get()

        assertTrue(activity.isFinishing)
        assertEquals("Required parameter is not valid",
            shadowOf(activity).resultIntent.getStringExtra(BaseConfig.ReturnParamType.ERROR_MESSAGE.name))
    }

    @Test
    fun aDeniedCameraEndsWithTheErrorResult() {
        ExampleSession.hold("s1")
        val activity = start(grantCamera = false)
        // The denial is delivered by calling the permission callback directly with
        // PERMISSION_DENIED for the camera.
        activity.onRequestPermissionsResult(10, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))

        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.permission_deny_text),
            shadowOf(activity).resultIntent.getStringExtra(BaseConfig.ReturnParamType.ERROR_MESSAGE.name))
    }
}
