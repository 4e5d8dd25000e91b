package app.trail

import app.model.HotWord
import app.model.TrailList
import androidx.recyclerview.widget.DiffUtil

/**
 * Kind 0 compares HotWord items by idx in both checks. Other kinds compare TrailList by equality
 * for the contents and by id for the item.
 */
class ItemDiffCallback(private val kind: Int) : DiffUtil.ItemCallback<Any?>() {
    override fun areContentsTheSame(a: Any, b: Any): Boolean {
        when (kind) {
            0 -> {
                val hotWord2 = a as HotWord
                val hotWord = b as HotWord
                return hotWord2.idx == hotWord.idx
            }
            else -> {
                val trailList = a as TrailList
                val trailList2 = b as TrailList?
                return trailList == trailList2
            }
        }
    }

    override fun areItemsTheSame(a: Any, b: Any): Boolean {
        when (kind) {
            0 -> {
                val hotWord2 = a as HotWord
                val hotWord = b as HotWord
                return hotWord2.idx == hotWord.idx
            }
            else -> {
                // A null item throws at the id comparison.
                val trailList = a as TrailList?
                val trailList2 = b as TrailList?
                return trailList!!.id == trailList2!!.id
            }
        }
    }
}
