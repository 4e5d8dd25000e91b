/*
 * Handles callbacks for the trail-list picker dialog, chosen by kind: 0 toggles a list's
 * selection, 1 shows or hides the progress bar, and any other value reloads the adapter and the
 * title from the shared store.
 */
package app.trail2

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import app.model.TrailList
import app.res.StringResources

class TrailClickHandler(
    val owner: TrailDetailFragment,
    val kind: Int
) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                val item = arg as TrailList

                // Set.remove returns false when the id is absent, so one call toggles it: from
                // {a}, toggling a gives {} and toggling b gives {a, b}. The button stays visible
                // only while the set's contents differ from initialSelected, in any order.
                if (!owner.selectedIds.remove(item.id)) {
                    owner.selectedIds.add(item.id)
                }

                (owner.binding!!.secondItem as Button).visibility =
                    if (owner.selectedIds != owner.initialSelected) View.VISIBLE else View.GONE
            }

            1 -> {
                val isLoading = arg as Boolean
                (owner.binding!!.thirdItem as ProgressBar).visibility = if (isLoading) View.VISIBLE else View.GONE
            }

            else -> {
                // Refills the adapter from the store's lists and formats the title string with the
                // store's favorite count.
                owner.adapter.submitList(owner.trailStore.trailLists)
                (owner.binding!!.titleText as TextView).text =
                    StringResources.getString(2131755521).format(owner.trailStore.favoriteCount())
            }
        }
    }
}
