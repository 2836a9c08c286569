/*
 * Turns a Retrofit reply into shared result state. A successful body is stored through
 * BaseViewModel2.saveResult. An error body is parsed as OcrDTO or SessionDTO, chosen by the
 * request's DataType, and stored in EkycResult before the error flag is posted.
 */
package com.fpt.fci.ekybfull.presentation.viewmodel

import android.util.Log
import com.fpt.fci.ekybfull.EkycResult
import com.fpt.fci.ekybfull.domain.DataType
import com.fpt.fci.ekybfull.domain.OcrDTO
import com.fpt.fci.ekybfull.domain.SessionDTO
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiCallback(val viewModel:BaseViewModel2, private val dataType: DataType<Any>) : Callback<Any> {

    override fun onFailure(call: Call<Any>, t: Throwable) {
        Log.d(viewModel.TAG, "result body onFailure : ${t.message}}")
        viewModel.setError(true)
    }


    override fun onResponse(call: Call<Any>, response: Response<Any>
    ) {

        println(" result isSuccessful $response")
        println(" result isSuccessful ${response.isSuccessful}")
        if (response.isSuccessful) {
            println(" result EkycSDK ${Gson().toJson(response.body())}")
            BaseViewModel2.saveResult(viewModel, dataType, response.body())
        } else {
            // Any DataType other than OCR is parsed as SessionDTO.
            val classType = when (dataType) {
                DataType.OCR -> OcrDTO::class.java
                DataType.INIT -> SessionDTO::class.java
                else -> SessionDTO::class.java
            }

            try {
                val gson = Gson()

                // If parsing or the cast fails, the exception is dropped and the error flag is
                // still posted below.
                val parseResult = gson.fromJson(response.errorBody()?.string(), classType)
                if (classType == OcrDTO::class.java) {
                    EkycResult.ocrData = parseResult as OcrDTO
                } else {
                    EkycResult.setSessionData(parseResult as SessionDTO)
                }

            } catch (e: Exception) {
            }

            viewModel.setError(true)

        }
        // Runs after both successful and error responses, but not after onFailure.
        viewModel.setLoading(true)

    }

}
