/*
 * Renders DisplayResult label and value pairs in a RecyclerView, stripping list-style brackets
 * from each value. onCreateViewHolder picks one of three layouts by view type, and
 * onBindViewHolder fills fields according to the holder's class. A SubmitViewHolder's button
 * forwards clicks to listener.onSubmit().
 */
package com.fpt.fci.ekybfull.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fpt.fci.ekybfull.R
import com.fpt.fci.ekybfull.domain.DisplayResult

class ResultAdapter(
  private val items: List<DisplayResult>,
  private val listener: SubmitListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Every position reports type 0, so each row is created as a ResultViewHolder.
   */
  override fun getItemViewType(position: Int): Int = 0

  override fun getItemCount(): Int = items.size

  override fun onCreateViewHolder(
    viewGroup: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {
    // Type 2 gives the footer with the submit button; any type other than 0 or 2 gives an
    // ItemViewHolder with nothing bound.
    return when (viewType) {
      0 -> {
        val view: View =
          LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_result_ekyc, viewGroup, false)
        ResultViewHolder(view)
      }
      2 -> {
        val view: View =
          LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.layout_data_item_footer, viewGroup, false)
        SubmitViewHolder(view)
      }
      else -> {
        val view: View =
          LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_list_ekyc, viewGroup, false)
        ItemViewHolder(view)
      }
    }
  }

  private fun onSubmitClick(v: View) {
    listener.onSubmit()
  }

  override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
    if (viewHolder is ResultViewHolder) {
      val result = items.get(position)
      viewHolder.labelView.text = result.label
      // For example, "['ABC']" becomes "ABC". A null value stays null, which leaves the TextView
      // empty.
      viewHolder.valueView.text = result.value?.replace("['", "")?.replace("']", "")
    } else if (viewHolder is SubmitViewHolder) {
      // Set on every bind, replacing the previous listener on a reused holder.
      viewHolder.submitButton.setOnClickListener { onSubmitClick(it) }
    }
  }
}
