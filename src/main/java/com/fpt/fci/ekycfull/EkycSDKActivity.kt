package com.fpt.fci.ekycfull

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.presentation.view.EkycActivity

/**
 * Lets the user pick one of several requested document types (NOT_SHOW names the one that was not
 * requested), runs the flow for it with the extras this activity was given, and hands the flow's
 * result back to its own caller.
 */
class EkycSDKActivity : AppCompatActivity() {

    /**
     * Registered as a field initializer, before the activity starts, as the result API requires.
     */
    private val startEkyc =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            setResult(result.resultCode, result.data)
            finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_choose)
        val notShow = intent.getIntExtra(BaseConfig.ParamType.NOT_SHOW.name, -1)
        mapOf(
            R.id.btnIdentity to BaseConfig.DocumentType.IDENTITY_CARD,
            R.id.btnDelivery to BaseConfig.DocumentType.DRIVER_LICENSE,
            R.id.btnPassport to BaseConfig.DocumentType.PASSPORT
        ).forEach { (id, type) ->
            val button = findViewById<View>(id)
            // The default of -1 matches no ordinal, so all three buttons show.
            button.visibility = if (type.ordinal == notShow) View.GONE else View.VISIBLE
            button.setOnClickListener { start(type) }
        }
    }

    private fun start(type: BaseConfig.DocumentType) {
        // Copies every extra this activity received. The chosen DOCUMENT_TYPE replaces any value
        // already given.
        val flow = Intent(intent).setClass(this, EkycActivity::class.java)
            .putExtra(BaseConfig.ParamType.DOCUMENT_TYPE.name, type.ordinal)
        startEkyc.launch(flow)
    }
}
