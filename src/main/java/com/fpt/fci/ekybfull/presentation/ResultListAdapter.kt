/*
 * Shows DisplayResult entries as label and value rows of a single view type, logging the item
 * count and each holder creation through Logger.
 */
package com.fpt.fci.ekybfull.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fpt.fci.ekybfull.R
import com.fpt.fci.ekybfull.domain.DisplayResult
import com.fpt.fci.ekybfull.utils.Logger

class ResultListAdapter(
    private val items: List<DisplayResult>,
    listener: ViewPagerAdapterTeamListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemViewType(position: Int): Int = 0

    override fun getItemCount(): Int {
        // RecyclerView queries this often, so the log line repeats on each layout pass.
        Logger.log("KYB getItemCount ${items.size}")
        return items.size
    }

    /**
     * The second argument is the view type, always 0 here, and it is not read.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        Logger.log("KYB onCreateViewHolder")
        return ResultListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_result_ekyc, parent, false)
        )
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ResultListViewHolder) {
            val result = items[position]
            viewHolder.labelView.text = result.label
            // "['ABC']" is shown as "ABC"; a null value leaves the field empty.
            viewHolder.valueView.text = result.value?.replace("['", "")?.replace("']", "")
        }
    }
}
