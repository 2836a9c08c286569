package com.fpt.fci.ekycfull.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.lib.mrz.MRZResult
import com.fpt.fci.ekycfull.presentation.viewmodel.EkycFlowViewModel

/**
 * The chip step: posts the data that opens the chip (document number, birth and expiry dates,
 * from the NFC-only extras or the OCR result) and opens the scan sheet, so that a tag reaching the
 * activity is read. After a chip check (case 4 and above) it moves on as a read does below case 4.
 */
class NfcFragment : BaseFragment() {
    /**
     * Scoped to the activity, so the activity's chip read and this fragment share the same access
     * data and NFC status.
     */
    private val sharedViewModel: EkycFlowViewModel by activityViewModels()

    /**
     * A bare container; what the user sees here is the activity's scan sheet.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posted before the sheet opens, so a tag read straight away already finds the access
        // data.
        sharedViewModel.livenessResult.value = chipAccessData()
        // Acts only on a finished, successful read while this screen is still current, so a later
        // emission after navigating away does nothing.
        sharedViewModel.finishedLiveData.observe(viewLifecycleOwner) { finished ->
            if (finished && sharedViewModel.nfcStatus.value is NFCStatus.Success
                && navController.currentDestination?.id == R.id.nfcFragment) {
                val activity = activity as EkycActivity
                // Outside NFC-only mode the flow goes on to the liveness step. Otherwise it shows
                // the result screen or returns at once.
                if (!sharedViewModel.requireConfigContext().optionalParam.isNFCOnly) {
                    sharedViewModel.advanceStep()
                    navigateVideo()
                } else if (sharedViewModel.requireConfigContext().optionalParam.isShowResult) {
                    navController.navigate(R.id.resultFragment)
                } else {
                    activity.returnSuccessResult()
                }
            }
        }
        (activity as EkycActivity).showNfcBottomSheet()
    }

    /**
     * A Vietnamese chip card's MRZ holds the last nine digits of its twelve-digit number.
     */
    private fun chipAccessData(): MRZResult {
        val card = EkycResult.nfcData
        return MRZResult(
            image = null,
            code = null,
            dateOfBirth = card?.dob ?: EkycFlowViewModel.getOcrValue("Date of birth"),
            documentNumber = (card?.number ?: EkycFlowViewModel.getOcrValue("ID")).takeLast(9),
            expirationDate = card?.expiryDate ?: EkycFlowViewModel.getOcrValue("Expired Date"),
            format = null,
            givenNames = null,
            issuingCountry = null,
            nationality = null,
            sex = null,
            surname = null,
            mrz = null,
            validComposite = null
        )
    }
}
