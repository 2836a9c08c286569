/*
 * Adds session start and OCR result display on top of BaseViewModel2. startSession sends the init
 * request from the shared scope and lets ApiCallback store the SessionDTO in EkycResult.
 * getDisplayResults reads EkycResult.ocrData, so it has entries only after an OCR response has
 * been stored.
 */
package com.fpt.fci.ekybfull.presentation.viewmodel

import androidx.lifecycle.MutableLiveData
import com.fpt.fci.ekybfull.EkycResult
import com.fpt.fci.ekybfull.data.remote.createSessionService
import com.fpt.fci.ekybfull.domain.BaseConfig
import com.fpt.fci.ekybfull.domain.ConfigurationContext
import com.fpt.fci.ekybfull.domain.DataType
import com.fpt.fci.ekybfull.domain.DisplayResult
import com.fpt.fci.ekybfull.domain.FlowStep
import com.fpt.fci.ekybfull.domain.SessionDTO
import com.fpt.fci.ekybfull.tflite.Recognition
import kotlinx.coroutines.launch
import retrofit2.Callback
import java.io.File
import java.util.EnumMap

open class BaseViewModel : BaseViewModel2() {

    lateinit var configContext: ConfigurationContext

    private val stateLiveData = MutableLiveData<Any>()

    private val _resultsLiveData: MutableLiveData<ArrayList<Recognition>?>? by lazy {
        MutableLiveData<ArrayList<Recognition>?>(null)
    }

    /**
     * Holds at most one file per FlowStep.
     */
    var stepFiles = EnumMap<FlowStep, File>(FlowStep::class.java)
    var currentStep = FlowStep.Front
    fun startSession(apiKey: String, uuid: String, sdkVersion: String, environmentType: BaseConfig.EnvironmentType) {
        scope.launch(exceptionHandler) {
            setLoading(false)
            // The cast to Callback<SessionDTO> is unchecked. ApiCallback receives the body as Any,
            // and saveResult casts it to SessionDTO for INIT.
            val apiCallback = createCallback(environmentType, DataType.INIT)
            createSessionService(environmentType)
                .initSession(apiKey, uuid, "android", sdkVersion, null)
                .enqueue(apiCallback as Callback<SessionDTO>)
        }
    }

    var files: ArrayList<File>? = ArrayList()

    fun getResultsLiveData(): MutableLiveData<ArrayList<Recognition>?>? {
        return _resultsLiveData
    }

    fun getDisplayResults(): List<DisplayResult> {
        val displayResults = mutableListOf<DisplayResult>()
        // Keeps entries with a non-null key, a non-empty value and a key other than "Type". For
        // example, keys Name, Type and DOB with values A, B and empty give one DisplayResult, from
        // the Name entry. A kept entry with a null name throws, and with no OCR data the list is
        // empty.
        val filteredData = EkycResult.ocrData?.data?.filter { ocrData ->
            ocrData.key != null && !ocrData.value.isNullOrEmpty() && !arrayOf("Type").contains(
                ocrData.key
            )
        }?.toList()
        filteredData?.let {
            displayResults.addAll(
                it.map { ocrCardData ->
                    DisplayResult(
                        ocrCardData.name!!,
                        ocrCardData.value
                    )
                }
            )
        }
        return displayResults.toList()
    }
}
