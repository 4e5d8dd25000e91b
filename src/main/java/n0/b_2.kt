/*
 * Adapts DiffUtil.ItemCallback to the abstract b and d; DiffUtil asks areItemsTheSame first and
 * asks areContentsTheSame only for pairs judged the same item.
 */
package n0

import androidx.recyclerview.widget.DiffUtil

/** Tells whether two list items are the same item ([d]) and whether they show the same ([b]). */
abstract class b_2 : DiffUtil.ItemCallback<Any?>() {
    abstract fun b(a: Any?, b: Any?): Boolean

    abstract fun d(a: Any?, b: Any?): Boolean

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = b(oldItem, newItem)

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = d(oldItem, newItem)
}
