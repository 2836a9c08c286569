/*
 * Launches the external SDK's KYB document flow and hands its OCR output back to the caller as a
 * JSON string, or null on failure. init registers the launcher on an AppCompatActivity and must
 * run before start. If init has not run, start does nothing and the callback is never called. The
 * launcher and a single pending callback are shared by every call.
 */
package vn.galvenix.ekyc

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.fpt.fci.ekybfull.EkycResult
import com.fpt.fci.ekybfull.domain.BaseConfig
import com.fpt.fci.ekybfull.presentation.view.EkycActivity
import com.google.gson.Gson

object EKYBHelper {

    /**
     * Set only by init. While it is null, start returns without launching.
     */
    private var startSdk: ActivityResultLauncher<Intent>? = null
    /**
     * Only one callback is held at a time. A second start before the first result arrives replaces
     * it, so the first caller is never notified.
     */
    private var resultCallback: ((String?) -> Unit)? = null

    fun init(activity: AppCompatActivity) {
        startSdk = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Reads OCR output held statically by the SDK rather than the returned intent;
                // any failure while serializing reports null instead of throwing. The callback runs
                // once, outside the catch, so its own errors reach the host.
                val resultData = try {
                    Gson().toJson(EkycResult.ocrData)
                } catch (e: Throwable) {
                    null
                }
                resultCallback?.invoke(resultData)
            } else {
                // Any result code other than RESULT_OK, including a cancel, reports null.
                resultCallback?.invoke(null)
            }
        }
    }

    fun start(
        context: Context,
        apiKey: String,
        uuid: String,
        environment: Int? = null,
        callback: ((String?) -> Unit)? = null
    ) {
        if(startSdk != null){
            val intent = getIntent(context, apiKey, uuid, environment)
            // The callback is stored before launching so it is already in place when the result
            // handler runs.
            resultCallback = callback
            startSdk?.launch(intent)
        }
    }

    private fun getIntent(
        context: Context,
        apiKey: String,
        uuid: String,
        environment: Int?
    ): Intent {
        val intent = Intent(context, EkycActivity::class.java)

        // The numeric environment selects the SDK enum: 1 gives DEV, 2 gives STAGING, and null or
        // any other value (for example 0 or 3) gives PROD. The extra carries the enum's ordinal,
        // not its name.
        val environmentType = when (environment) {
            1 -> BaseConfig.EnvironmentType.DEV.ordinal
            2 -> BaseConfig.EnvironmentType.STAGING.ordinal
            else -> BaseConfig.EnvironmentType.PROD.ordinal
        }

        intent.putExtra(BaseConfig.ParamType.API_KEY.name, apiKey)
        intent.putExtra(BaseConfig.ParamType.UUID.name, uuid)
        // The document type is always KYB, whatever the caller passes.
        intent.putExtra(
            BaseConfig.ParamType.DOCUMENT_TYPE.name,
            BaseConfig.DocumentType.KYB.ordinal
        )
        intent.putExtra(BaseConfig.ParamType.ENVIRONMENT.name, environmentType)

        return intent
    }
}
