/*
 * Subclasses bind rows from getItem. submitList hands lists to AsyncListDiffer, which diffs in the
 * background and sends the updates to this adapter. The item count and getItem read the last
 * applied list, not one still being diffed.
 */
package app.ui

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil

/** A list adapter whose rows come from [differ]: a new list is diffed against the shown one. */
abstract class SimpleAdapter(callback: DiffUtil.ItemCallback<Any?>) : RecyclerAdapterBase() {
    val differ = AsyncListDiffer(this, callback)

    fun submitList(list: List<Any?>?) = differ.submitList(list)

    fun getItem(position: Int): Any? = differ.currentList[position]

    override fun getItemCount(): Int = differ.currentList.size
}
