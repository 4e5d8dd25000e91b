/*
 * Dispatches a click by kind, casting first and second to the types that kind expects; a wrong
 * pairing fails with a ClassCastException at click time. Every kind not matched, 5, 8 and 9 among
 * them, falls to the else branch.
 */
package app.navigate

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.boundary.OfflineTrailManager
import app.map.search.LinearLayoutViewHolder
import app.map.search.ResultAdapter
import app.map.search.SearchAdapter
import app.model.Achievement
import app.model.Trail
import app.trail.AchievementFragment
import app.trail.TrackDetailFragment
import app.trail.TrackPointAdapter
import app.trail2.ActionHolder
import app.trail2.DialogAction
import com.bumptech.glide.d_2
import app.model.PhotoPoint

/**
 * One click listener for the app's rows and buttons; kind says what the tap does with first and
 * second (the row's owner and its item, or a button's action and its dialog).
 */
class TaggedClickListener(val kind: Int, val first: Any?, val second: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // A trail list row: its position goes to the adapter's row callback. -1 is
            // RecyclerView's NO_POSITION while the row is being removed.
            1 -> {
                val position = (first as LinearLayoutViewHolder).bindingAdapterPosition
                if (position != -1) (second as ResultAdapter).onItemClick?.onSelect(position)
            }
            // An achievement badge opens its sheet.
            2 -> {
                val sheet = AchievementFragment()
                // The achievement goes in under "achievement", and the sheet is shown through the
                // second fragment's child manager, so it lives with that fragment.
                sheet.arguments = Bundle().apply { putSerializable("achievement", first as Achievement) }
                sheet.show((second as Fragment).childFragmentManager, "AchievementSheet")
            }
            // A region row goes to the adapter's region callback.
            3 -> ((first as SearchAdapter).callback as (Any?) -> Any?).invoke(second)
            // A hot word goes to the adapter's listener.
            4 -> (first as TrackPointAdapter).listener.invoke(second)
            // The offline button downloads the trail's map region; a failure is shown.
            6 -> OfflineTrailManager.startDownload(OfflineTrailManager.getInstance(), second as Trail) { result ->
                result.exceptionOrNull()?.let { d_2.K(it.message ?: it.toString()) }
            }
            // A photo card becomes the selected photo.
            7 -> {
                val fragment = first as TrackDetailFragment
                // Order matters: the selection is stored, the map is told, then the photo list is
                // rebuilt from the trail. binding must be set, so the fragment's view must exist.
                fragment.selectedPhotoPoint = second as PhotoPoint
                fragment.binding!!.trackMap.setSelectedPhotoPoint(second)
                fragment.updatePhotoPoints(fragment.trail)
            }
            // A dialog button closes its dialog, then runs its action.
            10 -> {
                (second as DialogFragment).dismiss()
                (first as ActionHolder).onClick()
            }
            // Same as kind 10, for a DialogAction.
            11 -> {
                (second as DialogFragment).dismiss()
                (first as DialogAction).onClick()
            }
            // A list row expands or collapses through the adapter's action callback.
            else -> (first as ResultAdapter).onItemAction?.invoke(second, view)
        }
    }
}
