/*
 * Base view model holding finished and error flags as LiveData and collecting network results.
 * Retrofit calls get a ResponseCallback from newResponseCallback, and it reports back through
 * storeResult, postFinished and postError. storeResult keeps OCR, liveness and session payloads in
 * EkycResult, and keeps any other type's validity for isVerified. Coroutines in scope run on the
 * main dispatcher under a supervisor job, which onCleared cancels.
 */
package com.fpt.fci.ekycfull.presentation.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.data.remote.VerifyIdCardResponse
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.domain.DataType
import com.fpt.fci.ekycfull.domain.OcrDTO
import com.fpt.fci.ekycfull.domain.LiveDTO
import com.fpt.fci.ekycfull.domain.SessionDTO
import com.fpt.fci.ekycfull.utils.SimpleNameProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import retrofit2.Callback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

abstract class BaseViewModel : ViewModel(), SimpleNameProvider {

    /**
     * A SupervisorJob keeps one failing child from cancelling its siblings, and cancelling it in
     * onCleared stops everything launched in scope.
     */
    private val job = SupervisorJob()

    protected val scope = CoroutineScope(Dispatchers.Main + job)

    private val finishedState = MutableLiveData<Boolean>()

    private val errorState = MutableLiveData<Boolean>()

    /**
     * Keyed by the CoroutineExceptionHandler companion, this element fills the handler slot of a
     * context, so it only takes effect when added to a launch's context.
     */
    protected val exceptionHandler =
        CoroutineErrorHandler(CoroutineExceptionHandler, this)

    private var verified : Boolean = false

    val logTag: String
        get() = nameOf()

    val finishedLiveData: MutableLiveData<Boolean>
        get() = finishedState

    val errorLiveData: MutableLiveData<Boolean>
        get() = errorState

    @Suppress("UNCHECKED_CAST")
    protected fun <T> newResponseCallback(environmentType: BaseConfig.EnvironmentType, dataType :DataType<Any>): Callback<T> {
        // The cast is unchecked because ResponseCallback implements Callback<Any>; the caller
        // picks T.
        return ResponseCallback(this,dataType,environmentType) as Callback<T>
    }

    fun isVerified(): Boolean {
        println("getVerify $verified")
        return this.verified
    }

    fun postFinished(value: Boolean) {
        // postValue may be called from any thread, such as Retrofit's callbacks; if several posts
        // arrive before the main thread dispatches, only the last one is delivered.
        finishedState.postValue(value)
    }

    fun postError(value: Boolean) {
        errorState.postValue(value)
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    fun storeResult(dataType: DataType<Any>, body  : Any?) {

        // Each branch casts body to the type for dataType, so a null or differently typed body
        // throws at the cast.
        if (dataType == DataType.OCR) {
            EkycResult.ocrData = body as OcrDTO
        } else if(dataType == DataType.LIVE){
            EkycResult.liveData = body as LiveDTO
        } else if(dataType == DataType.INIT){
            EkycResult.sessionData = body as SessionDTO
        }else {
            // Any data type not listed above is read as an ID card verification, and only its
            // valid flag is kept.
            this.verified = (body as VerifyIdCardResponse).valid
        }

    }

    class CoroutineErrorHandler(
            key: CoroutineExceptionHandler.Key,
            private val viewModel : BaseViewModel
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("Network", "result Caught $exception")
            // The nested class can reach the private errorState directly.
            viewModel.errorState.postValue(true)
        }
    }

}
