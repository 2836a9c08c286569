/*
 * Hosts an identity-verification flow in one activity: it reads the caller's intent extras into a
 * configuration context, starts a session through EkycFlowViewModel, and lets a navigation graph
 * show the capture screens. Session progress arrives through LiveData observers that show a
 * loading overlay and may jump straight to the NFC screen. NFC tags reach the activity through
 * foreground dispatch and onNewIntent, are read on an IO coroutine, and report progress and
 * outcome through the view model's nfcStatus. The flow ends with RESULT_OK carrying captured file
 * paths, or RESULT_CANCELED carrying an error message. EkycResult holds session and result data
 * shared across screens, and this activity clears it in onDestroy.
 */
package com.fpt.fci.ekycfull.presentation.view

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.domain.ConfigurationContext
import com.fpt.fci.ekycfull.domain.FlowStep
import com.fpt.fci.ekycfull.domain.OptionalParam
import com.fpt.fci.ekycfull.domain.RequiredParam
import com.fpt.fci.ekycfull.domain.model.IdentifyCard
import com.fpt.fci.ekycfull.domain.model.RawData
import com.fpt.fci.ekycfull.nfc.details.NfcPassportReader
import com.fpt.fci.ekycfull.presentation.viewmodel.EkycFlowViewModel
import com.fpt.fci.ekycfull.ui.popup.NfcScanSheet
import com.fpt.fci.ekycfull.utils.navigateToVideo
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.sf.scuba.smartcards.CardServiceException
import org.jmrtd.AccessDeniedException
import org.jmrtd.BACDeniedException
import org.jmrtd.PACEException

class EkycActivity : AppCompatActivity() {

    /**
     * Cached once in onCreate; null on devices without NFC, which makes the NFC entry points do
     * nothing or show a toast.
     */
    private var nfcAdapter: NfcAdapter? = null
    /**
     * Assigned in onCreate before anything else reads it; public so hosted screens can share the
     * same flow state.
     */
    lateinit var sharedViewModel: EkycFlowViewModel
    private lateinit var previewLayout: ConstraintLayout
    /**
     * Kept so a successful card read can dismiss the scan sheet from the callback.
     */
    var displayingBottomSheet: BottomSheetDialogFragment? = null
    private lateinit var actionBarTitle: TextView
    private lateinit var btnActionBar: ConstraintLayout
    private lateinit var actionBarBack: ImageView
    private lateinit var btnSwitch: ImageView
    private lateinit var layoutFrame: FrameLayout
    private lateinit var layoutFrame1:FrameLayout
    private var title:String? = null
    /**
     * Set only after the session finishes with data, and decides whether onDestroy also resets the
     * session.
     */
    private var isInit = false

    /**
     * The settings screen usually returns RESULT_CANCELED, so getting back from it re-enters NFC:
     * the scan sheet reopens if the NFC screen is showing, or the flow jumps to it when clientUUID
     * equals "nfc".
     */
    private val startWirelessSettings =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_CANCELED && isNFCSupported()) {
                if (isNFCFragment()){
                    showNfcBottomSheet()
                }else{
                    if (sharedViewModel.requireConfigContext().requiredParam.clientUUID == "nfc") {
                        navigationToNFC()
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ekyc_new)
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    this@EkycActivity.finish()
                }
            }
        )
        // The view model is scoped to this activity, so hosted fragments obtaining it from the
        // activity see the same instance.
        sharedViewModel = ViewModelProvider(this)[EkycFlowViewModel::class.java]

        // Must come before the title lookup below, because getActionBarTitle reads the
        // configuration context set here.
        sharedViewModel.setConfigContext(getConfigContextFromIntent(intent))
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)

        btnActionBar = this@EkycActivity.findViewById(R.id.layout_actionbar)
        title = intent.getStringExtra("title")?: getActionBarTitle()

        actionBarTitle = btnActionBar.findViewById(R.id.tvTitle)
        actionBarBack = btnActionBar.findViewById(R.id.imageView)
        btnSwitch = btnActionBar.findViewById(R.id.imgSwitch)
        setOnClickActionBar()

        // Must run before initSession, because its observers call showProgressBar, which touches
        // the views bound here.
        setupLoadingView()

        // Permissions are requested asynchronously; the session still starts, and a denial later
        // ends the activity from onRequestPermissionsResult.
        if (!allPermissionsGranted()) {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS)
        }

        // Invalid parameters have already ended the activity with an error result.
        if (!isFinishing) initSession()
    }

    private fun initSession() {

        // Runs only when no session exists yet; with an existing session no observers are
        // registered and no automatic NFC navigation happens.
        if (EkycResult.sessionData == null){
            val apiKey = intent.getStringExtra(BaseConfig.ParamType.API_KEY.name)
            val uuid = intent.getStringExtra(BaseConfig.ParamType.UUID.name)
            val environment = intent.getIntExtra(BaseConfig.ParamType.ENVIRONMENT.name, 0)

            // API key and UUID are force-unwrapped; a missing key has already ended the activity,
            // and a missing UUID throws here. The environment extra is used as an ordinal, so a
            // value outside the enum range also throws.
            sharedViewModel.startSession(
                apiKey!!,
                uuid!!,
                sdkVersion = getString(R.string.ekyc_version),
                environmentType = BaseConfig.EnvironmentType.values()[environment]
            )
            // false shows the loading overlay; true with no session data means starting failed,
            // and the activity closes without setting a result.
            sharedViewModel.finishedLiveData.observe(this){
                if (!it){
                    showProgressBar()
                }else if(it) {
                    if (EkycResult.sessionData == null ){
                        finish()
                    }else{
                        isInit = true
                        // NFC-only configurations skip the capture steps and go straight to the
                        // NFC screen once the session is ready.
                        if (sharedViewModel.requireConfigContext().requiredParam.clientUUID == "nfc"
                            || sharedViewModel.requireConfigContext().optionalParam.isNFCOnly ){
                            navigationToNFC()
                        }
                    }
                    stopProgressBar()
                }
            }
            sharedViewModel.errorLiveData.observe(this){
                if (it){
                    Toast.makeText(this, getString(R.string.no_internet_server_busy), Toast.LENGTH_SHORT).show()
                    // Resetting the flag stops the toast from showing again when the observer
                    // receives the current value again.
                    sharedViewModel.postError(false)
                }
            }
        }
    }

    /**
     * The result is always cleared, but the session is reset only when this activity created it
     * successfully.
     */
    private fun clearAllData() {
        EkycResult.resetResult()
        if (isInit) {
            EkycResult.resetSession()
        }
    }


    /**
     * The flow step is updated before navigating so screens reading currentStep see NFC at once.
     */
    private fun navigationToNFC() {
        sharedViewModel.updateCurrentStep(FlowStep.NFC)
        navController.navigate(R.id.nfcFragment)
    }

    private fun getConfigContextFromIntent(intent: Intent): ConfigurationContext {
        // Optional parameters are parsed first, so an unparsable COLOR throws from
        // Color.parseColor before required parameters are validated.
        val optionalParam = getOptionalParams(intent)
        val requiredParam = getRequiredParams(intent)
        return ConfigurationContext(requiredParam, optionalParam)
    }

    private fun getRequiredParams(intent: Intent): RequiredParam {
        val apiKey = intent.getStringExtra(BaseConfig.ParamType.API_KEY.name)
        // A missing UUID becomes an empty string here, unlike initSession, which reads the same
        // extra again without a default.
        val uuid = intent.getStringExtra(BaseConfig.ParamType.UUID.name)?:""
        // CASE defaults to 1 when absent, so only an explicit -1 fails validation.
        val case = intent.getIntExtra(BaseConfig.ParamType.CASE.name, 1)
        var livenessType = intent.getIntExtra(BaseConfig.ParamType.LIVENESS_TYPE.name, -1)
        var documentType = intent.getIntExtra(BaseConfig.ParamType.DOCUMENT_TYPE.name, -1)
        // In NFC-only mode card details from extras seed EkycResult ahead of the read, with empty
        // RawData fields.
        if(intent.getBooleanExtra(BaseConfig.ParamType.NFC_ONLY.name, false)){
            val cardNumber = intent.getStringExtra("extra_card_number")
            val dob = intent.getStringExtra("dob")
            val expiryDate =  intent.getStringExtra("expiryDate")
            if(cardNumber != null){
                val rawData = RawData("","","","","")
                EkycResult.setNfcData(
                    IdentifyCard(
                        number = cardNumber,
                        dob = dob,
                        expiryDate = expiryDate,
                        rawData = rawData
                    )
                )
            }
            // Forcing both types to 0 lets NFC-only callers omit them without failing validation.
            livenessType = 0
            documentType = 0
        }
        // On invalid input finishWithError only schedules finish; execution continues, so a
        // missing key or type is read as empty or the first type until the activity closes.
        requireValidParameters(apiKey, livenessType, documentType, case)

        // coerceAtLeast(0) turns -1 into index 0, so a missing type cannot index at -1; a value
        // past the last constant still throws.
        return RequiredParam(
            uuid,
            apiKey.orEmpty(),
            BaseConfig.LivenessType.values()[livenessType.coerceAtLeast(0)],
            BaseConfig.DocumentType.values()[documentType.coerceAtLeast(0)],
            case)
    }

    private fun getOptionalParams(intent: Intent): OptionalParam {
        // COLOR must be a string Color.parseColor accepts, such as the default "#664080".
        val color = intent.getStringExtra(BaseConfig.ParamType.COLOR.name) ?: DEFAULT_COLOR
        val resultColor = Color.parseColor(color)
        val hasResult =
            intent.getBooleanExtra(BaseConfig.ParamType.SHOW_RESULT.name, false)
        val limit = intent.getIntExtra(BaseConfig.ParamType.LIMIT.name, 5)
        val isSubmitData = intent.getBooleanExtra(BaseConfig.ParamType.SUBMIT_RESULT.name, false)
        val isAutoCapture = intent.getBooleanExtra(BaseConfig.ParamType.AUTO_CAPTURE.name, false)
        val isMRZScan = intent.getBooleanExtra(BaseConfig.ParamType.SCAN_MRZ.name, false)
        val isQRScan = intent.getBooleanExtra(BaseConfig.ParamType.SCAN_QRCODE.name, false)
        val nfcOnly = intent.getBooleanExtra(BaseConfig.ParamType.NFC_ONLY.name, false)
        val nfcSkip = intent.getBooleanExtra(BaseConfig.ParamType.NFC_SKIP.name, false)
        // Used as an ordinal into EnvironmentType, where the default 0 selects the first constant.
        val environment = intent.getIntExtra(BaseConfig.ParamType.ENVIRONMENT.name, 0)
        val lang =
            intent.getStringExtra(BaseConfig.ParamType.LANG.name) ?: Locale.getDefault().language
        val country = intent.getStringExtra(BaseConfig.ParamType.COUNTRY.name) ?: "vi"
        val documentType =
            intent.getIntExtra(BaseConfig.ParamType.DOCUMENT_TYPE.name, -1)
        // For example, AUTO_CAPTURE true with DOCUMENT_TYPE absent reads -1, which is no ordinal,
        // so autoMode is false.
        val autoMode =
            isAutoCapture && documentType == BaseConfig.DocumentType.IDENTITY_CARD.ordinal
        return OptionalParam(
            resultColor,
            color,
            hasResult,
            limit,
            isSubmitData,
            isMRZScan,
            isQRScan,
            nfcOnly,
            nfcSkip,
            lang,
            country,
            BaseConfig.EnvironmentType.values()[environment],
            getString(R.string.ekyc_version),
            isAutoCapture,
            autoMode
        )
    }

    private fun setupLoadingView() {
        previewLayout = this@EkycActivity.findViewById(R.id.layoutLoading)
        layoutFrame = this@EkycActivity.findViewById(R.id.layoutFrame)
        layoutFrame1 = this@EkycActivity.findViewById(R.id.layoutFrame1)

    }

    /**
     * The when covers every DocumentType constant, so each document type maps to a title string.
     */
    private fun getActionBarTitle():String{
        return when (sharedViewModel.requireConfigContext().requiredParam.documentType) {
            BaseConfig.DocumentType.DRIVER_LICENSE -> {getString(R.string.driver_front_title_new)}
            BaseConfig.DocumentType.IDENTITY_CARD -> {getString(R.string.id_front_title_new)}
            BaseConfig.DocumentType.PASSPORT -> {getString(R.string.passport_title)}
        }
    }

    /**
     * Looked up on every access; the cast throws if the container fragment is not a
     * NavHostFragment.
     */
    val navController: NavController
        get() {
            return (supportFragmentManager.findFragmentById(
                R.id.nav_host_fragment
            ) as NavHostFragment).navController
        }

    fun isNFCSupported(): Boolean {
        return NfcAdapter.getDefaultAdapter(this) != null
    }

    private fun isNFCFragment(): Boolean {
        return navController.currentDestination?.id == R.id.nfcFragment
    }

    /**
     * Foreground dispatch sends tag intents back to this same instance through onNewIntent because
     * of SINGLE_TOP; on API 31 and above the PendingIntent must be mutable so the system can add
     * the tag extra, and null filters accept any tag.
     */
    fun onEnableNfc() {
        nfcAdapter?.enableForegroundDispatch(
            this,
            PendingIntent.getActivity(
                this, 0, Intent(this, this::class.java).addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                ),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            ),
            null,
            null
        )
    }

    /**
     * disabling enabled read NFC mode for your app window.
     */
    fun onDisableNfc() {
        // Does nothing on devices without an NFC adapter.
        NfcAdapter.getDefaultAdapter(this)?.disableForegroundDispatch(this)
    }

    /**
     * when the NFC Intent has been successfully navigated and captured. That information is passed
     * along to an Activity in the form of an Intent object
     *
     * @param intent the intent object
     */
    override fun onNewIntent(intent: Intent) {
        when (intent.action) {
            NfcAdapter.ACTION_TAG_DISCOVERED,
            NfcAdapter.ACTION_TECH_DISCOVERED -> {
                // An intent without a tag extra is ignored.
                val tag: Tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) ?: return
                // call method to read Tag
                processNfc(tag)
            }
            else -> super.onNewIntent(intent)
        }
    }

    /**
     * Nothing is read unless livenessResult has a value, which is passed to readPassport as its
     * mrz argument.
     */
    private fun processNfc(tag: Tag) = sharedViewModel.livenessResult.value?.let { mrz ->
        lifecycleScope.launch(Dispatchers.IO) {
            NfcPassportReader.readPassport(
                this@EkycActivity,
                tag,
                mrz,
                object : NfcPassportReader.PassportReadCallback {
                    override fun onAccessDeniedException(exception: AccessDeniedException) {
                        sharedViewModel.nfcStatus.postValue(NFCStatus.Fail(exception))
                    }

                    override fun onBACDeniedException(exception: BACDeniedException) {
                        sharedViewModel.nfcStatus.postValue(NFCStatus.Fail(exception))
                    }

                    override fun onCardException(exception: CardServiceException) {
                        sharedViewModel.nfcStatus.postValue(NFCStatus.Fail(exception))
                    }

                    override fun onFinish() {
                        //chýa dùng
                    }

                    override fun onGeneralException(exception: Throwable) {
                        sharedViewModel.nfcStatus.postValue(NFCStatus.Fail(exception))
                    }

                    // A null card posts no status and leaves the scan sheet open.
                    override fun onIdentifyCardRead(card: IdentifyCard?) {
                        if (card != null) {
                            sharedViewModel.nfcStatus.postValue(NFCStatus.Success(card))
                            displayingBottomSheet?.dismiss()
                            EkycResult.setNfcData(card)
                            // For case below 4 (the default 1, for example), the flow moves on in
                            // the UI; for 4 and above, the card data is uploaded instead and no
                            // navigation happens here.
                            if(sharedViewModel.requireConfigContext().requiredParam.case < 4){
                                runOnUiThread {
                                    // Navigation happens only if the NFC screen is still current,
                                    // since the user may have left it during the read.
                                    if (navController.currentDestination?.id == R.id.nfcFragment){
                                        if(sharedViewModel.requireConfigContext().optionalParam.isNFCOnly){
                                            if (sharedViewModel.requireConfigContext().optionalParam.isShowResult){
                                                navController.navigate(R.id.resultFragment)
                                            }else{
                                                returnSuccessResult()
                                            }
                                        }else{
                                            // Outside NFC-only mode the flow step advances before
                                            // showing the video screen.
                                            sharedViewModel.advanceStep()
                                            navigateToVideo(navController)
                                        }
                                    }
                                }
                            }else{
                                sharedViewModel.uploadNfcData()
                            }
                        }
                    }

                    override fun onPACEException(exception: PACEException) {
                        sharedViewModel.nfcStatus.postValue(NFCStatus.Fail(exception))
                    }

                    override fun onStart(value: String) {
                        sharedViewModel.nfcStatus.postValue(NFCStatus.Reading(value))
                    }
                }
            )
        }
    }

    /**
     * Steps without an entry in stepFiles leave their extra absent from the returned intent.
     */
    fun returnSuccessResult(){
        val data = Intent()
        // Each mapped file for Front, Back, Selfie and VideoCheckLive is force-unwrapped, and
        // other steps are skipped.
        sharedViewModel.stepFiles.forEach { (step, file) ->
            when(step){
                FlowStep.Front -> {
                    data.putExtra(BaseConfig.ReturnParamType.FRONT_FILE_PATH.name, file!!.absolutePath)
                }
                FlowStep.Back -> {
                    data.putExtra(BaseConfig.ReturnParamType.BACK_FILE_PATH.name, file!!.absolutePath)
                }
                FlowStep.Selfie -> {
                    data.putExtra(BaseConfig.ReturnParamType.SELFIE_FILE_PATH.name, file!!.absolutePath)
                }
                FlowStep.VideoCheckLive -> {
                    data.putExtra(BaseConfig.ReturnParamType.VIDEO_FILE_PATH.name, file!!.absolutePath)
                }
                else -> {}
            }
        }
        finishWithSuccessResult(data)
    }

    private fun showWirelessSettings() {
        Toast.makeText(this, getString(R.string.warning_enable_nfc), Toast.LENGTH_SHORT).show()
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        startWirelessSettings.launch(intent)
    }

    /**
     * Three outcomes: no adapter shows a toast, a disabled adapter opens wireless settings, and an
     * enabled adapter shows a non-cancelable scan sheet.
     */
    fun showNfcBottomSheet() {
        nfcAdapter?.let {
            if (!it.isEnabled) {
                showWirelessSettings()
            } else {
                val bottomSheet: BottomSheetDialogFragment = NfcScanSheet()
                // Not cancelable, so the sheet closes only on dismissal from code, such as after a
                // successful read.
                bottomSheet.isCancelable = false
                bottomSheet.show(supportFragmentManager, "tag")
                displayingBottomSheet = bottomSheet
            }
        } ?: run {
            Toast.makeText(
                this,
                R.string.required_nfc_not_supported,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun requireValidParameters(
        apiKey: String?,
        livenessType: Int,
        documentType: Int,
        case: Int
    ) {
        // A missing, empty or whitespace-only API key, or any type or case equal to -1, fails.
        if (apiKey == null || apiKey.isBlank() || livenessType == -1 || documentType == -1 || case == -1) {
            finishWithError("Required parameter is not valid")
        }
    }

    /**
     * Shared by parameter validation, permission denial and the back arrow during video capture;
     * the caller reads the message from the ERROR_MESSAGE extra.
     */
    fun finishWithError(msg: String) {
        val returnIntent = Intent()
        returnIntent.putExtra(BaseConfig.ReturnParamType.ERROR_MESSAGE.name, msg)
        setResult(RESULT_CANCELED, returnIntent)
        finish()
    }

    private fun finishWithSuccessResult(data: Intent){
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Data is cleared after the framework teardown, so EkycResult is emptied whenever this
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearAllData()
    }

    private fun setOnClickActionBar(){
        // Leaving after liveness data exists at the video step returns an explicit error;
        // otherwise the activity closes without setting a result, which the caller receives as
        // RESULT_CANCELED with no data.
        actionBarBack.setOnClickListener {
            if (sharedViewModel.currentStep == FlowStep.VideoCheckLive && EkycResult.liveData != null ){
                finishWithError(getString(R.string.ekyc_error))
            }else{
                finish()
            }
        }
    }

    /**
     * The inner frame zooms at once and the outer frame 500 ms later on the main looper;
     * stopProgressBar hides the overlay but does not cancel these.
     */
    private fun showProgressBar() {
        previewLayout.visibility = View.VISIBLE
        val zoomAnim = AnimationUtils.loadAnimation(this, R.anim.zoom)
        layoutFrame1.startAnimation(zoomAnim)
        Handler(Looper.getMainLooper()).postDelayed({
            val zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_out)
            layoutFrame.startAnimation(zoomOutAnim)
        }, 500L)
    }

    fun setActionBarTitle(title: String){
        actionBarTitle.text = title
    }

    fun showActionBar(isShow: Boolean){
        btnActionBar.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun showSwitchButton(){
        // Each tap swaps between the two video destinations, checking which one is current.
        btnSwitch.setOnClickListener {
            navController.navigate(
                if (navController.currentDestination?.id == R.id.videoFragment1) R.id.videoFragment else R.id.videoFragment1
            )
        }
        // The button appears only during VideoCheckLive; at other steps it stays hidden even
        // though the listener is set.
        btnSwitch.visibility = if (sharedViewModel.currentStep == FlowStep.VideoCheckLive) View.VISIBLE else View.GONE
    }

    fun showSwitchButton(isShow: Boolean){
        // Both conditions are needed: showing is refused outside VideoCheckLive.
        if (isShow && sharedViewModel.currentStep == FlowStep.VideoCheckLive){
            btnSwitch.visibility = View.VISIBLE
        }else{
            btnSwitch.visibility = View.GONE
        }
    }

    private fun stopProgressBar() {
        previewLayout.visibility = View.GONE
    }

    /**
     * Videos go directly under the app's external files directory as <name>.mp4.
     */
    fun getVideoFile(name:String): File {
        return File(getExternalFilesDir(null), "$name.mp4")
    }

    /**
     * Returns false at the first permission not granted; CAMERA is always in the list, so the list
     * is never empty.
     */
    fun allPermissionsGranted(): Boolean{
        for(permission in REQUIRED_PERMISSIONS){
            if (ContextCompat.checkSelfPermission(baseContext, permission) != PackageManager.PERMISSION_GRANTED){
                return false
            }
        }
        return true
    }

    /**
     * Images are named <name>.jpg in a subdirectory of app-specific external storage, separate
     * from where getVideoFile puts videos.
     */
    fun getFile(name: String):File{
        val storageDir = getExternalFilesDir("null")
        return File(storageDir, "$name.jpg")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Checks every required permission again rather than reading grantResults, so granting
            // only some of them still ends the activity with an error.
            if (!allPermissionsGranted()) {
                Toast.makeText(this, getString(R.string.permission_deny_text), Toast.LENGTH_SHORT).show()
                finishWithError(getString(R.string.permission_deny_text))
            }
        }
    }

    /**
     * title is set in onCreate from the "title" extra or the document type title, so after
     * onCreate this reads that string.
     */
    val documentTitle: String get() = title.toString()
    companion object {
        // Must match the code checked in onRequestPermissionsResult.
        private const val REQUEST_CODE_PERMISSIONS = 10
        private const val DEFAULT_COLOR = "#664080"
        // CAMERA is always required; the storage permissions are added only on API 28 and below.
        private val REQUIRED_PERMISSIONS = mutableListOf(CAMERA).apply {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                add(READ_EXTERNAL_STORAGE)
                add(WRITE_EXTERNAL_STORAGE)
            }
        }.toTypedArray()

    }
}
