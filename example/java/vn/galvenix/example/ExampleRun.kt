package vn.galvenix.example

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.fpt.fci.ekycfull.EkycSDKActivity
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.presentation.view.CameraFragment
import com.fpt.fci.ekycfull.presentation.view.EkycActivity
import com.fpt.fci.ekybfull.presentation.view.DocumentFragmentKYB
import com.fpt.fci.ekybfull.presentation.viewmodel.DefaultViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog
import com.fpt.fci.ekybfull.presentation.view.EkycActivity as EkybActivity

/**
 * Runs the example host under Robolectric, which plays the OS: it starts a flow as the README's
 * example command says, builds the SDK activity from the intent the helper launched, and prints
 * each screen that opens and each JSON that reaches the callback. The camera is a device: where it
 * would save a photo or a video, the run copies the given file there and calls the step the device
 * would call.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    /**
     * Grants CAMERA before any SDK activity exists, because the KYB activity checks it in onCreate
     * and finishes with an error when it is denied.
     */
    @Test
    fun run() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // With session=held, both SDK session holders are filled first, so the KYB activity skips
        // opening a session.
        if (System.getProperty("session") == "held") ExampleSession.hold("example-session")
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val apiKey = System.getProperty("apiKey", "example-key")
        // toInt throws on a non-numeric value. The KYB activity indexes EnvironmentType.values()
        // with this number, so it must be a valid ordinal there.
        val environment = System.getProperty("environment", "0").toInt()
        if (System.getProperty("flow", "ekyc") == "ekyb") {
            host.startEkyb(apiKey, "example-uuid", environment) { println("callback: $it") }
        } else {
            // Blank entries are dropped, so "a,,b" gives two types and an all-blank value gives an
            // empty list.
            val types = System.getProperty("types", "DOCUMENT_TYPE_ID").split(",").filter { it.isNotBlank() }
            host.startEkyc(apiKey, types, environment) { println("callback: $it") }
        }
        // The run ends here when the helper started nothing for a result.
        val launched = shadowOf(host).nextStartedActivityForResult ?: return
        val sdk = ExampleDriver.open(launched.intent)
        ExampleDriver.drive(sdk.get())
        // The result goes to the host first, which calls the callback. Only then are finished
        // activities destroyed.
        ExampleDriver.finish(host, launched, sdk)
        ExampleDriver.destroyAll()
    }
}

/**
 * What the OS and the devices do around an SDK activity: builds it from an intent, lets time, the
 * main looper and the network run, stands in for the camera, and hands the result back.
 */
object ExampleDriver {
    /** The run's options (front, back, video, pages, choose, leave): the command's -D properties. */
    var options: (String) -> String? = { System.getProperty(it) }

    /**
     * A blank property counts as absent.
     */
    private fun property(name: String) = options(name)?.takeIf { it.isNotBlank() }

    fun open(intent: android.content.Intent): ActivityController<out Activity> {
        // The intent must name its component (the !! throws otherwise). setup() takes the activity
        // through create, start and resume.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Lets time pass and runs the main looper until the condition holds, or for the given seconds. */
    fun settle(seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        // The looper is idled at least once, even for zero seconds. Each pass moves looper time on
        // by 50 ms, and the real sleep gives network threads time to answer.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * Null when the activity is not an AppCompatActivity or has no NavHostFragment. The screen is
     * the nav host's primary navigation fragment.
     */
    fun screen(activity: Activity): Fragment? =
        (activity as? AppCompatActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<NavHostFragment>()?.firstOrNull()?.childFragmentManager?.primaryNavigationFragment

    fun describe(activity: Activity): String =
        activity.javaClass.simpleName + (screen(activity)?.let { " > " + it.javaClass.simpleName } ?: "") +
            if (activity.isFinishing) " (finishing, result ${shadowOf(activity).resultCode})" else ""

    /** Shows the open dialog's message and presses its first button, as a user would. */
    fun answerDialog(): Boolean {
        // Only the most recently created dialog is looked at. False when it is not showing, so
        // callers can use this as a wait condition.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } as AlertDialog? ?: return false
        println("dialog: ${shadowOf(dialog).message}")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return true
    }

    private fun step(activity: Activity, what: String, seconds: Int, done: () -> Boolean) {
        // Every step also ends early once the activity finishes.
        settle(seconds) { activity.isFinishing || done() }
        println("$what -> ${describe(activity)}")
    }

    /** The camera saved a photo (or a video) where the screen asked for it. */
    fun capture(activity: EkycActivity, source: File, video: Boolean) {
        // The cast throws unless the current screen is a CameraFragment.
        val fragment = screen(activity) as CameraFragment
        val step = ViewModelProvider(activity)[com.fpt.fci.ekycfull.presentation.viewmodel.EkycFlowViewModel::class.java].currentStep
        // The file is named after the flow view model's current step, so the copy lands where the
        // screen will read it.
        val target = if (video) activity.getVideoFile(step.name) else activity.getFile(step.name)
        source.copyTo(target, overwrite = true)
        if (video) fragment.onStoppedRecordVideo(target) else fragment.onTakePictureCompleted(target)
    }

    fun drive(activity: Activity) {
        // Gives the activity 3 seconds to finish on its own, for example after a refused session,
        // before it is driven.
        settle(3) { activity.isFinishing }
        println("screen: ${describe(activity)}")
        when (activity) {
            is EkycSDKActivity -> chooseAndRun(activity)
            is EkycActivity -> driveEkyc(activity)
            is EkybActivity -> driveEkyb(activity)
        }
    }

    private fun chooseAndRun(chooser: EkycSDKActivity) {
        // An absent or unknown choose value presses the identity card button.
        val button = when (property("choose")) {
            "DOCUMENT_TYPE_PASSPORT" -> R.id.btnPassport
            "DOCUMENT_TYPE_DRIVER_LICENSE" -> R.id.btnDelivery
            else -> R.id.btnIdentity
        }
        chooser.findViewById<View>(button).performClick()
        val launched = shadowOf(chooser).nextStartedActivityForResult
        val flow = open(launched.intent)
        drive(flow.get())
        // The chooser's result callback copies this result and finishes, so the chooser is
        // finishing when run() passes its result to the host.
        finish(chooser, launched, flow)
        println("screen: ${describe(chooser)}")
    }

    private fun driveEkyc(activity: EkycActivity) {
        for ((name, video) in listOf("front" to false, "back" to false)) {
            // A missing front or back property skips only that capture.
            val file = property(name)?.let(::File) ?: continue
            capture(activity, file, video)
            step(activity, "$name photo", 3) { false }
        }
        if (activity.navController.currentDestination?.id == R.id.previewFragment) {
            activity.findViewById<View>(R.id.nextButton).performClick()
            // The wait ends when navigation leaves the preview or when an error dialog has been
            // answered.
            step(activity, "upload for OCR", 30) { activity.navController.currentDestination?.id != R.id.previewFragment || answerDialog() }
            println("ocr: ${Gson().toJson(com.fpt.fci.ekycfull.EkycResult.ocrData)}")
        }
        // The video is captured only when the flow has reached the video screen.
        property("video")?.let(::File)?.takeIf { activity.navController.currentDestination?.id == R.id.videoFragment }?.let {
            capture(activity, it, true)
            step(activity, "liveness", 30) { activity.navController.currentDestination?.id == R.id.resultFragment || answerDialog() }
        }
        if (!activity.isFinishing && activity.navController.currentDestination?.id == R.id.resultFragment) {
            // With leave set, the action bar's imageView is pressed instead of the result footer.
            if (property("leave") != null) activity.findViewById<View>(R.id.imageView).performClick()
            else pressFooter(activity, activity.findViewById(R.id.resultRecyclerView))
            step(activity, "result", 3) { false }
        } else if (!activity.isFinishing && property("leave") != null) {
            activity.findViewById<View>(R.id.imageView).performClick()
            step(activity, "leave", 3) { false }
        }
    }

    private fun driveEkyb(activity: EkybActivity) {
        // Without pages, the KYB screen is left as it opened.
        val pages = property("pages")?.split(",")?.map(::File) ?: return
        val fragment = screen(activity) as DocumentFragmentKYB
        pages.forEachIndexed { index, page ->
            val target = activity.getFile("Front$index")
            page.copyTo(target, overwrite = true)
            fragment.onTakePictureCompleted(target)
        }
        step(activity, "${pages.size} pages", 1) { false }
        activity.findViewById<View>(com.fpt.fci.ekybfull.R.id.imgDone).performClick()
        step(activity, "done (first-page check)", 2) { false }
        // TFLite's runtime and the model cannot run here: go on as the check's listener does
        // when it finds a first page.
        val shared = ViewModelProvider(activity)[DefaultViewModel::class.java]
        fragment.viewModel.uploadFiles(shared.files!!, shared.configContext)
        // The wait ends when the document screen is left or an error dialog has been answered.
        step(activity, "upload for extraction", 30) { screen(activity) !is DocumentFragmentKYB || answerDialog() }
        if (!activity.isFinishing && screen(activity) !is DocumentFragmentKYB) {
            activity.findViewById<View>(com.fpt.fci.ekybfull.R.id.completeButton).performClick()
            step(activity, "result", 3) { false }
        }
    }

    /** Scrolls the result list to its footer and presses the footer's button. */
    fun pressFooter(activity: Activity, list: RecyclerView) {
        // The footer is the last item. It has to be scrolled into view and laid out before
        // findViewById can find its button, hence the settle.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        settle(1) { false }
        activity.findViewById<View>(R.id.completeButton).performClick()
    }

    /**
     * These controllers are kept until destroyAll.
     */
    private val finished = ArrayList<ActivityController<out Activity>>()

    /**
     * When the SDK activity finishes, its result goes back to the activity that started it. As on
     * a device, finished activities are destroyed only once the host has its result (destroyAll).
     */
    fun finish(caller: Activity, launched: ShadowActivity.IntentForResult, sdk: ActivityController<out Activity>) {
        val activity = sdk.get()
        // An activity that is still running hands back nothing and is not kept for destroyAll.
        if (!activity.isFinishing) return
        // The result goes to the caller's registered launcher: the chooser's own callback, or the
        // host's helper.
        shadowOf(caller).receiveResult(launched.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        finished += sdk
    }

    fun destroyAll() {
        // Same order as on a device: pause, then stop, then destroy.
        finished.forEach { it.pause().stop().destroy() }
        finished.clear()
    }
}
