/*
 * Keeps the state of a multi-step eKYC capture flow: the current step, the captured file for each
 * step, a retry counter, a completion flag and LiveData for progress, the liveness MRZ result and
 * NFC status. advanceStep moves through Init, Front, Back, NFC and a liveness step according to
 * the document type, country and liveness type in the configuration context. setConfigContext must
 * therefore be called before advanceStep, buildDisplayResults, uploadNfcData or
 * requireConfigContext. startSession and uploadNfcData send requests from viewModelScope to
 * callbacks made by newResponseCallback, and buildDisplayResults merges OCR and NFC data from
 * EkycResult into label/value rows.
 */
package com.fpt.fci.ekycfull.presentation.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.data.remote.createNfcServices
import com.fpt.fci.ekycfull.data.remote.createSessionServices
import com.fpt.fci.ekycfull.data.remote.VerifyIdCardRequest
import com.fpt.fci.ekycfull.data.remote.VerifyIdCardResponse
import com.fpt.fci.ekycfull.domain.SessionDTO
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.domain.ConfigurationContext
import com.fpt.fci.ekycfull.domain.DataType
import com.fpt.fci.ekycfull.domain.DisplayResult
import com.fpt.fci.ekycfull.domain.FlowStep
import com.fpt.fci.ekycfull.lib.mrz.MRZResult
import com.fpt.fci.ekycfull.presentation.view.NFCStatus
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.EnumMap

class EkycFlowViewModel : BaseViewModel() {

    /**
     * lateinit, so reading it before setConfigContext throws UninitializedPropertyAccessException.
     */
    private lateinit var configContext: ConfigurationContext

    /**
     * Starts at Front rather than Init, so the first advanceStep on a fresh instance goes straight
     * to Back or a liveness step.
     */
    var currentStep: FlowStep
        private set

    val progress: MutableLiveData<Int>

    val livenessResult: MutableLiveData<MRZResult>

    val nfcStatus: MutableLiveData<NFCStatus>

    /**
     * Only set to zero here; callers read and change it directly.
     */
    var retryCount: Int

    var isCompleted: Boolean
        private set

    /**
     * EnumMap keyed by FlowStep whose values may be null; getStepFile returns null both for a
     * missing key and for a key stored with null.
     */
    val stepFiles: EnumMap<FlowStep, File?>

    init {
        nfcStatus = MutableLiveData(NFCStatus.Idle)
        progress = MutableLiveData()
        livenessResult = MutableLiveData()
        stepFiles = EnumMap(FlowStep::class.java)
        currentStep = FlowStep.Front
        retryCount = 0
        isCompleted = false
    }

    fun getStepFile(flowStep: FlowStep): File? {
        return stepFiles[flowStep]
    }

    fun putStepFile(flowStep: FlowStep, file: File?) {
        // Storing null keeps the key present, unlike removeStepFile, which deletes it.
        stepFiles[flowStep] = file
    }

    fun removeStepFile(flowStep: FlowStep) {
        stepFiles.remove(flowStep)
    }

    fun requireConfigContext(): ConfigurationContext {
        return configContext
    }

    fun setConfigContext(configContext: ConfigurationContext) {
        this.configContext = configContext
    }

    fun updateCurrentStep(step: FlowStep) {
        currentStep = step
    }

    fun markCompleted() {
        isCompleted = true
    }


    /**
     * Example: a Vietnamese identity card with PHOTO liveness goes Front, Back, NFC, Selfie. A
     * Vietnamese driver license goes Front, Back, then liveness. A passport, or any document from
     * another country, goes from Front directly to Selfie or VideoCheckLive.
     */
    fun advanceStep() {
        currentStep = when {
            currentStep === FlowStep.Init -> {
                FlowStep.Front
            }

            currentStep === FlowStep.Front -> {
                // The Back step is used only when the document is not a passport and the country
                // is "vi".
                if (configContext.requiredParam.documentType != BaseConfig.DocumentType.PASSPORT
                    && configContext.optionalParam.country == "vi") {
                    FlowStep.Back
                } else {
                    if (configContext.requiredParam.livenessType == BaseConfig.LivenessType.PHOTO) {
                        FlowStep.Selfie
                    } else {
                        FlowStep.VideoCheckLive
                    }
                }
            }

            // Driver licenses skip the NFC step; every other type that reaches Back moves on to
            // NFC.
            currentStep === FlowStep.Back -> {
                if (configContext.requiredParam.documentType === BaseConfig.DocumentType.DRIVER_LICENSE) {
                    if (configContext.requiredParam.livenessType == BaseConfig.LivenessType.PHOTO) {
                        FlowStep.Selfie
                    } else {
                        FlowStep.VideoCheckLive
                    }
                } else {
                    FlowStep.NFC
                }
            }

            currentStep === FlowStep.NFC -> {
                if (configContext.requiredParam.livenessType == BaseConfig.LivenessType.PHOTO) {
                    FlowStep.Selfie
                } else {
                    FlowStep.VideoCheckLive
                }
            }

            // Any other step starts the flow over.
            else -> {
                FlowStep.Init
            }
        }
    }

    fun buildDisplayResults(isLiveCheck: Boolean): List<DisplayResult> {
        // OCR rows come first, in their original order, and NFC rows are appended after them.
        val results: MutableList<DisplayResult> = ArrayList()
        val ocrData = EkycResult.ocrData
        val ocrItems = ocrData?.data
        if (ocrItems != null) {
            // Entries keyed "Type" or "MRZ" are left out, as are entries with a null key.
            val excludedKeys = arrayOf("Type", "MRZ")
            results.addAll(ocrItems
                .filter{ ocrDTO ->  ocrDTO.key != null && !excludedKeys.contains(ocrDTO.key) }
                .map { ocrDTO -> DisplayResult(ocrDTO.key!!, ocrDTO.value) }.toList())
        }
        // && binds tighter than ||, so NFC rows are added when case > 1, isLiveCheck and the OCR
        // "Type" value contains "8" all hold together, or when clientUUID is "nfc", or when
        // isNFCOnly is set. Example: case 2, isLiveCheck true and Type "8" passes; getOcrValue
        // returns "" when Type is absent, which fails the contains check.
        if (configContext.requiredParam.case > 1 && isLiveCheck && getOcrValue("Type").contains("8")
            || configContext.requiredParam.clientUUID == "nfc"
            || configContext.optionalParam.isNFCOnly) {

            val nfcDatas = mutableListOf<DisplayResult>()

            val nfcData = EkycResult.nfcData
            if (nfcData != null) {

                // Full identity fields from the chip are listed only in NFC-only mode; otherwise
                // OCR rows already cover them, and only the parent, partner and verification rows
                // are added.
                if (configContext.requiredParam.clientUUID == "nfc" || configContext.optionalParam.isNFCOnly) {
                    nfcDatas.add(DisplayResult("ID", nfcData.number))
                    nfcDatas.add(DisplayResult("Name", nfcData.name))
                    nfcDatas.add(DisplayResult("Date of birth", nfcData.dob))
                    nfcDatas.add(DisplayResult("Sex", nfcData.sex))
                    nfcDatas.add(DisplayResult("Nationality",nfcData.nationality))
                    nfcDatas.add(DisplayResult("Religion", nfcData.religion))
                    nfcDatas.add(DisplayResult("Home", nfcData.placeOfOrigin))
                    nfcDatas.add(DisplayResult("Address", nfcData.placeOfResidence))
                    nfcDatas.add(DisplayResult("Issue Date", nfcData.issueDate))
                    nfcDatas.add(DisplayResult("Expired Date", nfcData.expiryDate))
                    nfcDatas.add(DisplayResult("Features", nfcData.personalIdentification))
                }

                nfcDatas.add(DisplayResult("Father Name", nfcData.fatherName))
                nfcDatas.add(DisplayResult("Mother Name", nfcData.motherName))
                // When the chip has no partner name, a value is picked from sex: "Nam" gives "Chưa
                // vợ", "Nữ" gives "Chưa chồng", and anything else gives "N/A".
                var partnerName: String? = nfcData.partnerName
                if (partnerName == null) {
                    partnerName= when (nfcData.sex) {
                        "Nam" -> "Chưa vợ"
                        "Nữ" -> "Chưa chồng"
                        else -> "N/A"
                    }
                }
                nfcDatas.add(DisplayResult("Partner Name", partnerName))
                // Shown as the text "true" or "false" from isVerified().
                nfcDatas.add(DisplayResult("Verified", isVerified().toString()))
            }
            results.addAll(nfcDatas.toList())
        }
        return results.toList()
    }

    fun startSession(
        apiKey: String, uuid: String, sdkVersion: String, environmentType: BaseConfig.EnvironmentType
    ) {

        viewModelScope.launch(exceptionHandler) {
            postFinished(false)
            val callback = newResponseCallback<SessionDTO>(environmentType, DataType.INIT)

            // The environment comes from the argument rather than configContext, so a session can
            // start before setConfigContext is called; the last initSession argument is sent as
            // null.
            createSessionServices(environmentType)
                .initSession(apiKey, uuid, "android", sdkVersion, null)
                .enqueue(callback)
        }
    }


    fun uploadNfcData() {
        // Without chip data nothing is sent and no callback is created.
        val data = EkycResult.nfcData ?: return

        // The constructor arguments are positional, so this order must match VerifyIdCardRequest:
        // the decoded fields first, then the raw com, sod, dg1, dg2 and dg13 groups.
        val request = VerifyIdCardRequest(
            data.number, data.name, data.dob, data.sex,
            data.nationality, data.religion,
            data.placeOfOrigin, data.placeOfResidence, data.issueDate,
            data.expiryDate, data.personalIdentification, data.fatherName, data.motherName,
            data.partnerName, data.rawData.com, data.rawData.sod,
            data.rawData.dg1, data.rawData.dg2, data.rawData.dg13
        )


        viewModelScope.launch(exceptionHandler) {
            postFinished(false)
            val callback =
                newResponseCallback<VerifyIdCardResponse>(configContext.optionalParam.environment, DataType.NFC)

            val apiService = createNfcServices(configContext.optionalParam.environment)
            // Needs EkycResult.sessionData to be set, because sessionId is read with !!.
            apiService.checkChip(configContext.requiredParam.apiKey,
                EkycResult.sessionData!!.sessionId, "android",
                configContext.optionalParam.sdkVersion,
                request
            ).enqueue(callback)
        }
    }

    companion object {
        /**
         * Keys are compared case-insensitively and the first match wins; the result is "" when
         * there is no OCR data or no key matches.
         */
        fun getOcrValue(key: String): String {
            val ocrData = EkycResult.ocrData
            if (ocrData != null) {
                val data = ocrData.data
                for (ocrDTO in data.orEmpty()) {
                    if (key.equals(ocrDTO.key, ignoreCase = true)) {
                        return ocrDTO.value!!
                    }
                }
            }
            return ""
        }

        fun getFaceSimilarity(): String {
            // String templates turn a null into "null", so a missing liveData or faceMatch yields
            // "null%".
            return "${EkycResult.liveData?.faceMatch?.similarity}%"
        }
    }
}
