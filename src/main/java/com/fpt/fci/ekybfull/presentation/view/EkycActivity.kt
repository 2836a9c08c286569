/*
 * Starts the KYB flow in a fixed order: views are bound, the API key is checked, the intent
 * becomes the shared DefaultViewModel's configContext, the camera is requested, and only then does
 * a session start. Session progress comes back through the view model's loading and error
 * LiveData, and fragments use the public helpers to toggle the action bar and loading overlay,
 * name capture files and finish with a result.
 */
package com.fpt.fci.ekybfull.presentation.view

import android.Manifest.permission.CAMERA
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.fpt.fci.ekybfull.EkycResult
import com.fpt.fci.ekybfull.R
import com.fpt.fci.ekybfull.domain.BaseConfig
import com.fpt.fci.ekybfull.domain.ConfigurationContext
import com.fpt.fci.ekybfull.domain.OptionalParam
import com.fpt.fci.ekybfull.domain.RequiredParam
import com.fpt.fci.ekybfull.presentation.viewmodel.DefaultViewModel
import java.io.File
import java.util.Locale

/**
 * Hosts the KYB flow (navigation_kyb_new): reads the intent into the shared configuration,
 * opens a session when none is held, and asks for the camera. A refused session, a missing API
 * key or a denied camera ends the activity with an error result.
 */
class EkycActivity : AppCompatActivity() {

    private lateinit var sharedViewModel: DefaultViewModel
    private lateinit var actionBar: ConstraintLayout
    private lateinit var previewLayout: ConstraintLayout
    private lateinit var layoutFrame: FrameLayout
    private lateinit var layoutFrame1: FrameLayout
    /**
     * Becomes true only when this activity's own session request ends with a sessionId, so
     * onDestroy never clears a session that was already held before it started.
     */
    private var isInit = false

    val documentTitle: String
        get() = intent.getStringExtra("title") ?: getString(R.string.kyc_kyb)

    /**
     * Looked up on every read by casting nav_host_fragment, so it can only be used after
     * setContentView in onCreate.
     */
    val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ekyb_new)
        sharedViewModel = ViewModelProvider(this)[DefaultViewModel::class.java]
        actionBar = findViewById(R.id.layout_actionbar)
        actionBar.findViewById<TextView>(R.id.tvTitle).text = documentTitle
        // The back arrow finishes without calling setResult, so the caller gets RESULT_CANCELED
        // with no ERROR_MESSAGE extra unless a result was set earlier.
        actionBar.findViewById<ImageView>(R.id.imageView).setOnClickListener { finish() }
        previewLayout = findViewById(R.id.layoutLoading)
        layoutFrame = findViewById(R.id.layoutFrame)
        layoutFrame1 = findViewById(R.id.layoutFrame1)

        val apiKey = intent.getStringExtra(BaseConfig.ParamType.API_KEY.name)
        // A null or blank key ends onCreate early: no configuration is built, no permission is
        // requested and no session call is made.
        if (apiKey.isNullOrBlank()) {
            finishWithError("Required parameter is not valid")
            return
        }
        sharedViewModel.configContext = getConfigContextFromIntent(intent, apiKey)
        // The permission request does not block; the session starts at once, and a refusal is
        // handled in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(CAMERA), REQUEST_CODE_PERMISSIONS)
        }
        initSession()
    }

    private fun initSession() {
        // A held session is reused as it is: no observers are attached, no request is made and
        // isInit stays false.
        if (EkycResult.sessionData != null) return
        val config = sharedViewModel.configContext
        // The LiveData value only says whether loading ended; the outcome is read from
        // EkycResult.sessionData, so a response without a sessionId finishes with its message, or
        // with kyc_no_connection when there is no message or no data.
        sharedViewModel.loadingLiveData.observe(this) { loaded ->
            if (!loaded) {
                showProgressBar()
            } else if (EkycResult.sessionData?.sessionId == null) {
                finishWithError(EkycResult.sessionData?.message ?: getString(R.string.kyc_no_connection))
            } else {
                isInit = true
                stopProgressBar()
            }
        }
        // An error ends the activity only while no session data exists; an error that arrives
        // after a session was stored is ignored.
        sharedViewModel.errorLiveData.observe(this) { error ->
            if (error && EkycResult.sessionData == null) {
                finishWithError(getString(R.string.kyc_no_connection))
            }
        }
        sharedViewModel.startSession(
            config.requiredParam.apiKey,
            config.requiredParam.clientUUID,
            config.optionalParam.sdkVersion,
            config.optionalParam.environment
        )
    }

    private fun getConfigContextFromIntent(intent: Intent, apiKey: String): ConfigurationContext {
        // ENVIRONMENT and DOCUMENT_TYPE are ordinals into their enums' values(), so an
        // out-of-range number throws ArrayIndexOutOfBoundsException; an absent ENVIRONMENT gives
        // index 0.
        val environment = intent.getIntExtra(BaseConfig.ParamType.ENVIRONMENT.name, 0)
        // Color.parseColor throws IllegalArgumentException on a COLOR it cannot read, such as a
        // hex value without its leading #.
        val color = intent.getStringExtra(BaseConfig.ParamType.COLOR.name) ?: DEFAULT_COLOR
        // The liveness type is always PHOTO, whatever the intent holds; DOCUMENT_TYPE defaults to
        // KYB's ordinal, CASE to 1 and UUID to an empty string.
        val required = RequiredParam(
            intent.getStringExtra(BaseConfig.ParamType.UUID.name) ?: "",
            apiKey,
            BaseConfig.LivenessType.PHOTO,
            BaseConfig.DocumentType.values()[
                intent.getIntExtra(BaseConfig.ParamType.DOCUMENT_TYPE.name, BaseConfig.DocumentType.KYB.ordinal)],
            intent.getIntExtra(BaseConfig.ParamType.CASE.name, 1)
        )
        // When extras are absent: show-result is true, limit 5, submit-result false, language the
        // device locale's and country "vi"; the version always comes from kyc_version.
        val optional = OptionalParam(
            Color.parseColor(color),
            color,
            intent.getBooleanExtra(BaseConfig.ParamType.SHOW_RESULT.name, true),
            intent.getIntExtra(BaseConfig.ParamType.LIMIT.name, 5),
            intent.getBooleanExtra(BaseConfig.ParamType.SUBMIT_RESULT.name, false),
            false,
            false,
            false,
            false,
            false,
            intent.getStringExtra(BaseConfig.ParamType.LANG.name) ?: Locale.getDefault().language,
            intent.getStringExtra(BaseConfig.ParamType.COUNTRY.name) ?: "vi",
            BaseConfig.EnvironmentType.values()[environment],
            getString(R.string.kyc_version),
            null,
            false,
            false
        )
        return ConfigurationContext(required, optional)
    }

    fun showActionBar(isShow: Boolean) {
        actionBar.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Each call zooms layoutFrame1 at once and posts a zoom-out of layoutFrame to the main looper
     * 500 ms later.
     */
    fun showProgressBar() {
        previewLayout.visibility = View.VISIBLE
        layoutFrame1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fci_zoom))
        Handler(Looper.getMainLooper()).postDelayed({
            layoutFrame.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fci_zoom_out))
        }, 500L)
    }

    fun stopProgressBar() {
        previewLayout.visibility = View.GONE
    }

    fun getFile(name: String): File = File(getExternalFilesDir(null), "$name.jpg")

    fun returnSuccessResult() {
        setResult(RESULT_OK, Intent())
        finish()
    }

    fun finishWithError(msg: String?) {
        setResult(RESULT_CANCELED, Intent().putExtra(BaseConfig.ReturnParamType.ERROR_MESSAGE.name, msg))
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Rechecks the permission itself rather than reading grantResults, and does so only for
        // request code 10.
        if (requestCode == REQUEST_CODE_PERMISSIONS
            && ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED) {
            finishWithError(getString(R.string.permission_deny_text))
        }
    }

    /**
     * resetResult runs on every destroy, including a configuration change or the early exit on a
     * bad key; the session is dropped only when isInit shows this activity opened it.
     */
    override fun onDestroy() {
        super.onDestroy()
        EkycResult.resetResult()
        if (isInit) {
            EkycResult.resetSession()
        }
    }

    companion object {
        private const val REQUEST_CODE_PERMISSIONS = 10
        private const val DEFAULT_COLOR = "#664080"
    }
}
