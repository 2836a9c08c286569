/*
 * Shows image files as thumbnails, each with a delete icon that appears for the selected or
 * focused row. The adapter removes entries from results itself on delete and then tells the
 * optional listener, which also gets each tap with the file and its position. Two inputs set the
 * delete icon's visibility. One is selectedPosition at bind time. The other is the shared
 * focusedItem LiveData, which each bound holder observes under lifecycleOwner, showing the icon
 * only when its file equals the focused value.
 */
package com.fpt.fci.ekybfull.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fpt.fci.ekybfull.R
import java.io.File

internal class DocumentAdapter(
  var results: ArrayList<File>,
  private val listener: FileItemListener?,
  private val lifecycleOwner: LifecycleOwner,
  private val focusedItem: MutableLiveData<File?>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * -1 selects nothing because no adapter position is negative; onItemClick sets it and
   * onBindViewHolder compares against it.
   */
  private var selectedPosition = -1
  private val selectionEnabled: Boolean = true

  class DocumentViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
    val imageView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.imageView7) }
    val imageDeleteView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.imgDel) }
    /**
     * Kept so the next bind of this holder can unregister its old observer from focusedItem.
     */
    var focusObserver: Observer<File?>? = null
  }

  private fun isFocusedItem(file: File) = file == focusedItem.value

  private fun onDeleteClick(position: Int, file: File, holder: DocumentViewHolder, v: View) {
    // Rows after the removed one shift down, so they are rebound to refresh the positions captured
    // by their click lambdas. For 3 files and a delete at 0, size becomes 2 and the range (0, 2)
    // rebinds both survivors.
    results.removeAt(position)
    notifyItemRemoved(position)
    notifyItemRangeChanged(position, results.size)
    listener?.onItemDeleted(file)
    holder.imageDeleteView.visibility = View.GONE
  }

  private fun onItemClick(position: Int, file: File, holder: DocumentViewHolder, v: View) {
    selectedPosition = position
    listener?.onItemClicked(file, position)
    holder.imageDeleteView.visibility = if (selectionEnabled) View.VISIBLE else View.GONE
  }

  fun updateResults(list: ArrayList<File>) {
    results = list
    // Posting null clears focus, so each observing holder hides its delete icon, since no file
    // equals null.
    focusedItem.postValue(null)
    println("list ${list.size}")
  }

  override fun getItemCount() = results.size
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is DocumentViewHolder) {
      val file = results[position]
      // With disk caching off, each bind decodes the file again.
      Glide.with(holder.itemView.context)
        .load(file)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .centerCrop()
        .into(holder.imageView)
      holder.imageDeleteView.visibility =
        if (selectionEnabled && selectedPosition == position) View.VISIBLE else View.GONE
      holder.imageView.setOnClickListener {
        this.onItemClick(position, file, holder, it)
      }
      holder.imageDeleteView.setOnClickListener {
        this.onDeleteClick(position, file, holder, it)
      }
      if (selectionEnabled) {
        // The size check guards against a stale position after a removal. Each bind replaces the
        // holder's observer, so only the one for its current position stays.
        holder.focusObserver?.let { focusedItem.removeObserver(it) }
        holder.focusObserver = Observer<File?> {
          holder.imageDeleteView.visibility =
            if (results.size > position && isFocusedItem(results[position])) {
              View.VISIBLE
            } else {
              View.GONE
            }
        }.also { focusedItem.observe(lifecycleOwner, it) }
      }
    } else if (holder is PlaceholderViewHolder) {
      PlaceholderViewHolder.createPlaceholder()
    }
  }

  override fun onCreateViewHolder(
    viewGroup: ViewGroup,
    viewType: Int
  ) = DocumentViewHolder(
    LayoutInflater.from(viewGroup.context).inflate(R.layout.document_adapter_item_kyb, viewGroup, false)
  )

  override fun getItemViewType(position: Int) = 0

  internal class PlaceholderViewHolder protected constructor() :
    RecyclerView.ViewHolder(null!!) {
    companion object {
      fun createPlaceholder() {
        throw NullPointerException()
      }
    }
  }
}
