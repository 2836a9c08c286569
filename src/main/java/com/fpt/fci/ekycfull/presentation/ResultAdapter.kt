/*
 * Shows each DisplayResult as a label and value row, followed by one footer row whose button
 * reports to the SubmitListener. View type 0 marks result rows and 1 marks the footer.
 * getItemViewType picks the type from the position, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills each row according to its holder class.
 */
package com.fpt.fci.ekycfull.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.domain.DisplayResult
import com.fpt.fci.ekycfull.utils.getLocalizedLabel

class ResultAdapter(
    private val results: List<DisplayResult>,
    private val listener: SubmitListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private fun onSubmitClick(view: View) {
        listener.onSubmit()
    }

    // One extra row for the footer with the submit button
    override fun getItemCount(): Int {
        return results.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // The footer always takes the position equal to results.size. With three results,
        // positions 0 to 2 get type 0 and position 3 gets type 1. With an empty list, the footer
        // alone sits at position 0.
        return if (position == results.size) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ResultViewHolder) {
            val resultData = results[position]
            // The raw label goes through getLocalizedLabel using the row view's context.
            holder.tvLabel.text = holder.view.context.getLocalizedLabel(resultData.label)
            // Strips the list brackets from values such as ['x']
            holder.tvValue.text =
                resultData.value?.replace("['", "")
                    ?.replace("']", "")
        } else if (holder is FooterViewHolder) {
            // The listener is attached at bind time, and each click forwards to listener.onSubmit.
            holder.tvSubmit.setOnClickListener { onSubmitClick(it) }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_ekyc, parent, false)
            return ResultViewHolder(view)
        }
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.layout_data_item_footer, parent, false)
        return FooterViewHolder(view)
    }
}
