/*
 * Bare holder for rows whose views are never bound.
 */
package com.fpt.fci.ekybfull.presentation

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
}
