/*
 * Holds the footer's completion button, found lazily in the given view on first use.
 */
package com.fpt.fci.ekybfull.presentation

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fpt.fci.ekybfull.R

class SubmitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val submitButton by lazy { view.findViewById<TextView>(R.id.completeButton) }
}
