/*
 * Holds one result row and finds its label and value TextViews lazily on first use, keeping the
 * root view so the adapter can reach its context.
 */
package com.fpt.fci.ekycfull.presentation

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fpt.fci.ekycfull.R

class ResultViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val tvLabel by lazy {
        view.findViewById<TextView>(R.id.label)
    }

    val tvValue by lazy {
        view.findViewById<TextView>(R.id.value)
    }
}
