/*
 * Holds the results list's footer row and looks up its submit button on first access.
 */
package com.fpt.fci.ekycfull.presentation

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fpt.fci.ekycfull.R

class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvSubmit by lazy {
        view.findViewById<TextView>(R.id.completeButton)
    }
}
