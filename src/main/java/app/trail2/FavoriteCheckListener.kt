/*
 * Mirrors a checkbox into the owner's shared selection set: checking adds the trail id, unchecking
 * removes it.
 */
package app.trail2

import android.widget.CompoundButton

class FavoriteCheckListener(
    val owner: TrailDetailFragment,
    val trailId: String
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        if (checked) {
            owner.selectedIds.add(trailId)
        } else {
            owner.selectedIds.remove(trailId)
        }
    }
}
