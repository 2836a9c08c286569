/*
 * Starts the external SDK's identity-document capture and reports every outcome as a
 * JSON-serialized ResultOcr passed to one stored callback. registerForActivityResult must be
 * called from the activity before start. start turns the requested document-type constants into
 * SDK ordinals. Exactly one recognised type opens the single-document activity, and two or more
 * open the multi-document SDK activity. The result handler combines file paths from the returned
 * intent with OCR data from the SDK's static EkycResult holder. Any missing piece yields
 * RESULT_FAILURE. If the launcher was never registered, start launches nothing and the callback is
 * never called.
 */
package vn.galvenix.ekyc

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.EkycSDKActivity
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.presentation.view.EkycActivity
import com.google.gson.Gson
import java.util.UUID

object GHNEKYCHelper {

    private var startSdk: ActivityResultLauncher<Intent>? = null
    /**
     * Shared by every call and replaced on each start, so only the most recent caller receives the
     * launched flow's result.
     */
    private var resultCallback: ((String) -> Unit)? = null

    /**
     * These strings appear as ResultOcr.message in the JSON given to the callback.
     */
    const val RESULT_SUCCESS = "RESULT_SUCCESS"
    const val RESULT_FAILURE = "RESULT_FAILURE"
    const val RESULT_INVALID_DOCUMENT_TYPE = "RESULT_INVALID_DOCUMENT_TYPE"
    /**
     * The only values start recognises in documentTypes. Any other string is mapped to -1 and
     * ignored.
     */
    const val DOCUMENT_TYPE_ID = "DOCUMENT_TYPE_ID"
    const val DOCUMENT_TYPE_PASSPORT = "DOCUMENT_TYPE_PASSPORT"
    const val DOCUMENT_TYPE_DRIVER_LICENSE = "DOCUMENT_TYPE_DRIVER_LICENSE"

    fun registerForActivityResult(activity: AppCompatActivity) {
        startSdk = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data

                if (data != null) {
                    val frontFilePath =
                        data.getStringExtra(BaseConfig.ReturnParamType.FRONT_FILE_PATH.name)
                    val backFilePath =
                        data.getStringExtra(BaseConfig.ReturnParamType.BACK_FILE_PATH.name)
                    val videoFilePath =
                        data.getStringExtra(BaseConfig.ReturnParamType.VIDEO_FILE_PATH.name)

                    val ocrData = EkycResult.ocrData
                    // Success needs OCR data in the SDK's static holder. The three file paths may
                    // still be null and are passed as they are.
                    if (ocrData != null && resultCallback != null) {
                        resultCallback?.invoke(
                            createResult(
                                ResultOcr(
                                    RESULT_SUCCESS,
                                    ocrData,
                                    frontFilePath,
                                    backFilePath,
                                    videoFilePath
                                )
                            )
                        )
                    } else {
                        // The result was OK, but no OCR data was available, or no callback was
                        // set.
                        resultCallback?.invoke(createResult(ResultOcr(RESULT_FAILURE)))
                    }
                } else {
                    // An OK result came back with no intent data.
                    resultCallback?.invoke(createResult(ResultOcr(RESULT_FAILURE)))
                }
            } else {
                // Any other result code, including a cancel, is reported as a failure.
                resultCallback?.invoke(createResult(ResultOcr(RESULT_FAILURE)))
            }
        }
    }


    /**
     * A fresh random uuid is generated on each call unless one is given. limit and environment go
     * into the intent unchanged.
     */
    fun start(
        context: Context,
        apiKey: String,
        documentTypes: List<String> = arrayListOf(),
        uuid: String = UUID.randomUUID().toString(),
        limit: Int,
        environment: Int,
        resultCallback: ((String) -> Unit)? = null
    ) {
        // Stored before anything else so that it is in place when the launched activity returns.
        // It also replaces any callback still pending.
        this.resultCallback = resultCallback
        // An empty list fails at once and launches nothing.
        if (documentTypes.isEmpty()) {
            resultCallback?.invoke(createResult(ResultOcr(RESULT_INVALID_DOCUMENT_TYPE)))
        } else {
            // Every supported document type, flagged as requested or not
            val map =
                mutableMapOf(
                    BaseConfig.DocumentType.IDENTITY_CARD.ordinal to false,
                    BaseConfig.DocumentType.DRIVER_LICENSE.ordinal to false,
                    BaseConfig.DocumentType.PASSPORT.ordinal to false
                )

            // Each string becomes an ordinal-to-true pair, and unrecognised strings become -1 to
            // false. Duplicates collapse because map keys are unique. putAll then overwrites the
            // false flags. For example, ["DOCUMENT_TYPE_ID", "foo"] leaves IDENTITY_CARD true, the
            // others false, and adds a -1 entry set to false.
            documentTypes.associate {
                val  type = when (it) {
                    DOCUMENT_TYPE_ID -> BaseConfig.DocumentType.IDENTITY_CARD.ordinal
                    DOCUMENT_TYPE_PASSPORT -> BaseConfig.DocumentType.PASSPORT.ordinal
                    DOCUMENT_TYPE_DRIVER_LICENSE -> BaseConfig.DocumentType.DRIVER_LICENSE.ordinal
                    else -> {
                        -1
                    }
                }
                type to (type != -1)
            }.also(map::putAll)

            // Counts the requested, recognised types. The -1 key is excluded.
            val mapFilter = map
                .filterKeys { it != -1 }
                .filterValues { it == true }

            // A count of exactly one picks the single-document screen. A count of zero, or of two
            // or more, falls through to the else branch.
            val intent = when (mapFilter.size) {
                1 -> {
                    val intent =
                        Intent(context.applicationContext, EkycActivity::class.java)
                    intent.putExtra(BaseConfig.ParamType.API_KEY.name, apiKey)
                    intent.putExtra(BaseConfig.ParamType.UUID.name, uuid)
                    intent.putExtra(
                        BaseConfig.ParamType.LIVENESS_TYPE.name,
                        BaseConfig.LivenessType.VIDEO.ordinal
                    )


                    // This is the same filter as mapFilter, so it holds exactly one key, the
                    // requested type.
                    val finalMap = map.filterKeys { it != -1 }.filterValues { it == true }

                    intent.putExtra(
                        BaseConfig.ParamType.DOCUMENT_TYPE.name,
                        finalMap.keys.first()
                    )

                    intent.putExtra(
                        BaseConfig.ParamType.LIVENESS_TYPE.name,
                        BaseConfig.LivenessType.VIDEO.ordinal
                    )
                    intent.putExtra(
                        BaseConfig.ParamType.CASE.name,
                        1
                    )
                    intent.putExtra(BaseConfig.ParamType.LIMIT.name, limit)

                    intent.putExtra(BaseConfig.ParamType.SHOW_RESULT.name, true)
                    intent.putExtra(BaseConfig.ParamType.SCAN_MRZ.name, false)
                    // The country is fixed to "vi", MRZ scanning is off, and the SDK's own result
                    // screen is on.
                    intent.putExtra(BaseConfig.ParamType.COUNTRY.name, "vi")
                    intent.putExtra(BaseConfig.ParamType.ENVIRONMENT.name, environment)

                    intent
                }

                else -> {
                    // The -1 entry is always false, so filtering on values alone gives the same
                    // count as mapFilter. A count of zero, when every string was unrecognised,
                    // produces no intent.
                    val finalMap = map.filterValues { it == true }
                    if (finalMap.size > 1) {
                        val intent = Intent(context.applicationContext, EkycSDKActivity::class.java)
                        intent.putExtra(BaseConfig.ParamType.API_KEY.name, apiKey)
                        intent.putExtra(BaseConfig.ParamType.UUID.name, uuid)
                        intent.putExtra(
                            BaseConfig.ParamType.LIVENESS_TYPE.name,
                            BaseConfig.LivenessType.VIDEO.ordinal
                        )

                        // Here two or three types are requested, so at most one is unrequested.
                        // Requesting ID and passport writes the DRIVER_LICENSE ordinal under
                        // NOT_SHOW. Requesting all three writes no NOT_SHOW extra.
                        map.filter { it.key != -1 && it.value == false }.forEach { (key, _) ->
                            intent.putExtra(BaseConfig.ParamType.NOT_SHOW.name, key)
                        }
                        intent.putExtra(
                            BaseConfig.ParamType.CASE.name,
                            1
                        )
                        intent.putExtra(BaseConfig.ParamType.LIMIT.name, limit)


                        intent.putExtra(BaseConfig.ParamType.SHOW_RESULT.name, true)
                        intent.putExtra(BaseConfig.ParamType.SCAN_MRZ.name, false)
                        intent.putExtra(BaseConfig.ParamType.COUNTRY.name, "vi")
                        intent.putExtra(BaseConfig.ParamType.ENVIRONMENT.name, environment)
                        intent
                    }else{
                        null
                    }
                }
            }
            // A null intent happens only when none of the given strings was recognised.
            if (intent != null){
                startSdk?.launch(intent)
            }else{
                resultCallback?.invoke(createResult(ResultOcr(RESULT_INVALID_DOCUMENT_TYPE)))
            }
        }
    }

    /**
     * Every callback receives a ResultOcr serialized by Gson. With Gson's default settings, null
     * fields are left out of the JSON.
     */
    private fun createResult(data: ResultOcr? = null): String {
        return Gson().toJson(data)
    }
}
