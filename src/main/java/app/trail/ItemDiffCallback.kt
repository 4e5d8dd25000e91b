package app.trail

import app.model.HotWord
import app.model.TrailList

/**
 * Kind 0 compares HotWord items by idx in both checks. Other kinds compare TrailList by equality
 * in b and by id in d.
 */
class ItemDiffCallback(private val kind: Int) : n0.b_2() {
    override fun b(a: Any?, b: Any?): Boolean {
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

    override fun d(a: Any?, b: Any?): Boolean {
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
