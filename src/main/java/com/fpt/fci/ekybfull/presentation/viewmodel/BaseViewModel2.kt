/*
 * Base for the SDK's view models. It owns a main-thread coroutine scope tied to the view model's
 * life, plus loading and error LiveData flags that ApiCallback and the coroutine exception handler
 * post to. Callbacks are built through createCallback, and saveResult copies a successful response
 * into EkycResult according to its DataType.
 */
package com.fpt.fci.ekybfull.presentation.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fpt.fci.ekybfull.EkycResult
import com.fpt.fci.ekybfull.domain.BaseConfig
import com.fpt.fci.ekybfull.domain.DataType
import com.fpt.fci.ekybfull.domain.OcrDTO
import com.fpt.fci.ekybfull.domain.SessionDTO
import com.fpt.fci.ekybfull.utils.LogTagged
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

abstract class BaseViewModel2: ViewModel(), LogTagged {

    /**
     * A SupervisorJob keeps one failed child from cancelling the other coroutines in scope.
     */
    val job = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.Main + job)

    val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    val errorLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    override fun onCleared() {
        super.onCleared()
        // Cancels every coroutine started in scope once the view model is cleared.
        job.cancel()
    }

    /**
     * Used as exceptionHandler. Any uncaught exception in a coroutine launched with it ends with
     * errorLiveData set to true.
     */
    inner class CoroutineErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // printStackTrace returns Unit, which ends up in the message
            Log.e("Network", "result Caught ${exception.printStackTrace()}")
            errorLiveData.postValue(true)
        }
    }

    fun setLoading(loading: Boolean){
        // postValue may be called from any thread. If several values are posted before the main
        // thread runs, only the last is delivered.
        loadingLiveData.postValue(loading)
    }

    fun setError(error:Boolean){
        errorLiveData.postValue(error)
    }

    val exceptionHandler = CoroutineErrorHandler()

    /**
     * Uploads run on the IO dispatcher and report failures through exceptionHandler.
     */
    val dispatcher: CoroutineContext
        get() = Dispatchers.IO + exceptionHandler

    fun createCallback(env: BaseConfig.EnvironmentType, datatype: DataType<Any>) : ApiCallback{
        return ApiCallback(this, datatype)
    }


    companion object {
        /**
         * Casts data to the type matching the DataType. A null or differently typed body throws,
         * and other DataType values store nothing.
         */
        fun saveResult(viewModel:BaseViewModel2,type:DataType<Any>, data:Any?){
            when (type) {
                DataType.OCR ->{
                    EkycResult.ocrData = data as OcrDTO
                }
                DataType.INIT -> {
                    EkycResult.setSessionData(data as SessionDTO)
                }
            }
        }
    }

}
