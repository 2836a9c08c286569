package vn.galvenix.example

import android.Manifest
import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Runs the example host under Robolectric, which plays the OS: it starts a flow as the README's
 * example command says (-Dflow=ekyc|ekyb, -Dtypes=..., -Denvironment=..., -DapiKey=...,
 * -Dsession=held to begin behind the licence gate), builds the SDK activity from the intent the
 * helper launched, shows which screen opened, and prints each JSON that reaches the callback.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        if (System.getProperty("session") == "held") ExampleSession.hold("example-session")
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val results = mutableListOf<String?>()
        val apiKey = System.getProperty("apiKey", "example-key")
        val environment = System.getProperty("environment", "0").toInt()
        if (System.getProperty("flow", "ekyc") == "ekyb") {
            host.startEkyb(apiKey, "example-uuid", environment) { results += it; println("callback: $it") }
        } else {
            val types = System.getProperty("types", "DOCUMENT_TYPE_ID").split(",").filter { it.isNotBlank() }
            host.startEkyc(apiKey, types, environment) { results += it; println("callback: $it") }
        }
        val launched = shadowOf(host).nextStartedActivityForResult ?: return
        val sdk = ExampleDriver.open(launched.intent)
        ExampleDriver.settle(5) { sdk.get().isFinishing }
        println("screen: ${ExampleDriver.describe(sdk.get())}")
        ExampleDriver.finish(host, launched, sdk)
    }
}

/**
 * What the OS does around an SDK activity: builds it from an intent, lets the main looper and the
 * network run, and hands its result back to the activity that started it.
 */
object ExampleDriver {

    fun open(intent: android.content.Intent): ActivityController<out Activity> {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Runs the main looper until the condition holds, or for at most the given seconds. */
    fun settle(seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
    }

    fun describe(activity: Activity): String {
        val screen = (activity as? AppCompatActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<NavHostFragment>()?.firstOrNull()
            ?.childFragmentManager?.primaryNavigationFragment
        return activity.javaClass.simpleName + (screen?.let { " > " + it.javaClass.simpleName } ?: "") +
            if (activity.isFinishing) " (finishing, result ${shadowOf(activity).resultCode})" else ""
    }

    /** When the SDK activity finishes, its result goes back to the host, as the OS does. */
    fun finish(host: Activity, launched: org.robolectric.shadows.ShadowActivity.IntentForResult,
               sdk: ActivityController<out Activity>) {
        val activity = sdk.get()
        if (!activity.isFinishing) return
        shadowOf(host).receiveResult(launched.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        sdk.pause().stop().destroy()
    }
}
