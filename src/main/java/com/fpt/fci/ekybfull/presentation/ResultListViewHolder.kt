/*
 * Holds the label and value TextViews of a result row, each looked up once on first access.
 */
package com.fpt.fci.ekybfull.presentation

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fpt.fci.ekybfull.R

class ResultListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val labelView by lazy { itemView.findViewById<TextView>(R.id.label) }
    val valueView by lazy { itemView.findViewById<TextView>(R.id.value) }
}
