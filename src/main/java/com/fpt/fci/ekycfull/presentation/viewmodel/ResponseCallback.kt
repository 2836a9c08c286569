/*
 * Retrofit callback that hands one request's outcome to a BaseViewModel. A successful body goes
 * straight to storeResult. An unsuccessful one has its error body decoded by Retrofit's converter
 * for the payload type of dataType and is stored the same way. Every response ends with
 * postFinished(true), while a transport failure posts only the error flag.
 */
package com.fpt.fci.ekycfull.presentation.viewmodel

import android.util.Log
import com.fpt.fci.ekycfull.data.remote.getRetrofit
import com.fpt.fci.ekycfull.data.remote.VerifyIdCardResponse
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.domain.DataType
import com.fpt.fci.ekycfull.domain.LiveDTO
import com.fpt.fci.ekycfull.domain.OcrDTO
import com.fpt.fci.ekycfull.domain.SessionDTO
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResponseCallback(
    val viewModel: BaseViewModel,
    val dataType: DataType<Any>,
    val environmentType: BaseConfig.EnvironmentType
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {

        println(" result isSuccessful $response")
        println(" result isSuccessful ${response.isSuccessful}")

        if (response.isSuccessful) {


            println(" result ${Gson().toJson(response.body())}")
            viewModel.storeResult(dataType, response.body())

        } else {

            // Picks the class to decode into; for example, DataType.LIVE selects LiveDTO, and any
            // unlisted type falls back to VerifyIdCardResponse, matching storeResult's last
            // branch.
            val type = when {
                dataType == DataType.OCR      -> OcrDTO::class.java
                dataType == DataType.LIVE      -> LiveDTO::class.java
                dataType == DataType.INIT    -> SessionDTO::class.java
                else    -> VerifyIdCardResponse::class.java
            }

            println(" result response.errorBody() ${response.errorBody()}")

            if (response.errorBody() != null) {

                // Error bodies carry the same payload type as a successful response
                val converter =
                    getRetrofit(environmentType)
                            .responseBodyConverter<Any>(
                                type,
                                arrayOf()
                            )

                try {

                    // Conversion and cast exceptions are caught here, so an unreadable error body
                    // turns into the error flag.
                    viewModel.storeResult(
                        dataType,
                        converter.convert(response.errorBody()!!)
                    )

                } catch (e: Exception) {
                    viewModel.postError(true)
                    e.printStackTrace()
                    println(" result response.errorBody() ${Unit}")
                }

            } else viewModel.postError(true)
        }

        // Also runs after postError, so observers see finished even when nothing was stored.
        viewModel.postFinished(true)
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {

        Log.d(
            viewModel.logTag,
            "result body onFailure : ${t.message}}"
        )

        // Unlike onResponse, this path never posts finished.
        viewModel.postError(true)
    }

}
