/*
 * Connects a host screen to the two SDK helpers: onCreate prepares both, and each start method
 * passes the API key, environment and callback to the matching helper.
 */
package vn.galvenix.example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import vn.galvenix.ekyc.EKYBHelper
import vn.galvenix.ekyc.GHNEKYCHelper

/**
 * A host app's screen: registers both helpers in onCreate, as they require, and starts a flow.
 */
class HostActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GHNEKYCHelper.registerForActivityResult(this)
        EKYBHelper.init(this)
    }

    fun startEkyc(apiKey: String, documentTypes: List<String>, environment: Int, callback: (String) -> Unit) {
        // The eKYC flow is always started with a limit of 3; the helper's other options keep their
        // defaults.
        GHNEKYCHelper.start(this, apiKey, documentTypes, limit = 3, environment = environment, resultCallback = callback)
    }

    fun startEkyb(apiKey: String, uuid: String, environment: Int, callback: (String?) -> Unit) {
        EKYBHelper.start(this, apiKey, uuid, environment, callback)
    }
}
