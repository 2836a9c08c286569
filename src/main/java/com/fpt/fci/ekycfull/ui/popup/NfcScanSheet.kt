/*
 * Shows a bottom sheet that mirrors the NFC read state of the hosting EkycActivity. It observes
 * the activity's shared view model status and turns Idle, Reading, Success and Fail into message
 * text. While reading, it drives a ring animation in a lifecycleScope coroutine held in ringJob.
 * It asks the activity to enable NFC in onResume and to disable it in onPause.
 */
package com.fpt.fci.ekycfull.ui.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.exception.NfcReadException
import com.fpt.fci.ekycfull.presentation.view.EkycActivity
import com.fpt.fci.ekycfull.presentation.view.NFCStatus
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

open class NfcScanSheet : BottomSheetDialogFragment() {
    /**
     * Current ring animation. Each startRingLoop call replaces it, and any status other than
     * Reading cancels it.
     */
    private var ringJob: Job? = null
    /**
     * Count of lit rings. It is kept across loops, so a new loop continues from where the last one
     * stopped.
     */
    private var ringIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.OcrBottomSheetTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.bottom_sheet_scan_nfc, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        messageView?.text = getString(R.string.nfc_title)

        // Null when another activity hosts the sheet. In that case no status is observed and the
        // sheet only shows the title.
        val vm = (activity as? EkycActivity)?.sharedViewModel
        vm?.nfcStatus?.observe(viewLifecycleOwner) { nfcStatus ->
            when (nfcStatus) {
                is NFCStatus.Reading -> {
                    // The com read shows the rings at a fast 64 ms step, and the dg2 read slows
                    // them to 256 ms. Other Reading values keep whatever loop is already running.
                    if (nfcStatus.value == "com") {
                        ringContainer?.isVisible = true
                        startRingLoop(64)
                    } else if (nfcStatus.value == "dg2"){
                        startRingLoop(256)
                    }
                }
                else -> {
                    // cancelAndJoin suspends, so it runs in a coroutine, while the rings are
                    // hidden at once without waiting.
                    lifecycleScope.launch {
                        ringJob?.cancelAndJoin()
                    }
                    ringContainer?.isVisible = false
                }
            }
            when (nfcStatus) {
                NFCStatus.Idle -> {
                    messageView?.text = getString(R.string.nfc_title)
                }

                is NFCStatus.Reading -> {
                    messageView?.text = getString(R.string.ekyc_reading) + nfcStatus.value
                }

                is NFCStatus.Success -> {
                    messageView?.text = getString(R.string.ekyc_success)
                }

                is NFCStatus.Fail -> {
                    // An NfcReadException gets the hash-verify message, and any other throwable
                    // gets the generic error.
                    val errorRes = when (nfcStatus.throwable) {
                        is NfcReadException -> R.string.error_hash_verify
                        else -> R.string.ekyc_error_occur
                    }
                    messageView?.text = getString(errorRes)
                }
            }
        }
    }

    // Stops the previous ring animation, then lights the rings one more each [delay] ms.
    private fun startRingLoop(delay: Long) {
        // lifecycleScope dispatches on Dispatchers.Main.immediate. From the main-thread observer,
        // the body therefore starts before launch returns, and ringJob below still holds the
        // previous job.
        ringJob = lifecycleScope.launch {
            ringJob?.cancelAndJoin()
            // Returns if this job was itself cancelled while it waited for the old one.
            if (!isActive) return@launch
            delay(delay)
            while (true) {
                // With five rings the count runs 1, 2, 3, 4, 5, then 5 % 5 = 0 becomes 1 again, so
                // the rings fill up and restart.
                ringIndex = ringIndex % ringViews.size
                ringIndex++
                ringViews.forEachIndexed { i, v ->
                    v.setBackgroundResource(
                        if (i < ringIndex)
                            R.drawable.bg_reading_active_ekyc
                        else
                            R.drawable.bg_reading_inactive_ekyc
                    )
                }
                if (!isActive) return@launch
                delay(delay)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (activity is EkycActivity) {
            (activity as EkycActivity).onEnableNfc()
        }
    }

    override fun onPause() {
        super.onPause()
        if (activity is EkycActivity) {
            (activity as EkycActivity).onDisableNfc()
        }
    }

    /**
     * Looked up on each access, and null once the view is destroyed.
     */
    private val messageView: TextView?
        get() = view?.findViewById(R.id.tv_message)

    private val ringContainer: View?
        get() = view?.findViewById(R.id.ring_container)

    /**
     * Missing rings are dropped, so the list is empty when there is no view.
     */
    private val ringViews: List<View>
        get() = listOfNotNull(
            view?.findViewById(R.id.ring1),
            view?.findViewById(R.id.ring2),
            view?.findViewById(R.id.ring3),
            view?.findViewById(R.id.ring4),
            view?.findViewById(R.id.ring5)
        )
}
