/*
 * Checks under Robolectric that a host asked to start the eKYC flow with an empty type list, or
 * with a list it rejects, answers through its callback with an invalid-document-type JSON message
 * and launches nothing.
 */
package vn.galvenix.ekyc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.galvenix.example.HostActivity

@RunWith(RobolectricTestRunner::class)
class GHNEKYCHelperTest {

    @Test
    fun emptyOrUnknownDocumentTypesAreRefusedWithoutStartingTheSdk() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val results = mutableListOf<String>()

        host.startEkyc("key", emptyList(), 0) { results += it }
        host.startEkyc("key", listOf("DOCUMENT_TYPE_VISA", "X"), 0) { results += it }

        val refused = """{"message":"RESULT_INVALID_DOCUMENT_TYPE"}"""
        // Equality with this two-item list means each call answered exactly once, in call order,
        // by the time the assertion runs.
        assertEquals(listOf(refused, refused), results)
        // A null next started activity means neither call launched anything, so the refusal comes
        // before any launch.
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
