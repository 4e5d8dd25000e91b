/*
 * Routes a click to one of three behaviors chosen by the action code, casting owner, value and
 * extra to types that depend on that code. Code 0 asks for confirmation before deleting a trail
 * photo, code 1 applies a color to an overlay item and closes its dialog, and any other code
 * toggles a tag's selection in a TagView while keeping its styles and listeners in step.
 */
package app.trail

import android.view.View
import android.widget.TextView
import app.boundary.OverlayManager
import app.boundary.OverlayTrailItem
import app.boundary.TrailSummary
import app.res.StringResources
import dialog.AppAlertDialog as ElevationProfile
import com.google.android.material.dialog.MaterialAlertDialogBuilder as AlertBuilder
import app.model.NetworkType
import app.model.PhotoPoint
import app.model.Trail
import com.velvefen.ui.widget.TagView

class DispatchClickListener(
    val owner: Any,
    val value: Any,
    val extra: Any,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val fragment = owner as TrailDetailFragment
                val trail = value as Trail
                val photo = extra as PhotoPoint
                AlertBuilder(fragment.requireActivity()).run {
                    setTitle(StringResources.getString(app.trail.R.string.trail_photos))
                    setMessage(StringResources.getString(app.trail.R.string.delete_photo_confirm))
                    setPositiveButton(
                        StringResources.getString(app.trail.R.string.delete),
                        DialogAction(fragment, trail, photo)
                    )
                    setNegativeButton(StringResources.getString(app.trail.R.string.cancel), null)
                    show()
                }
            }

            1 -> {
                val item = owner as OverlayTrailItem
                val colorHex = value as String
                val elevationDialog = extra as ElevationProfile
                // updateItem receives the item's key and a function that applies
                // TrailSummary(colorHex, 1) to the stored item; a null result skips saveItem, but
                // the dialog is dismissed either way.
                OverlayManager.updateItem(item.key) { TrailSummary(colorHex, 1)(it) as OverlayTrailItem }
                    ?.let(OverlayManager::saveItem)
                elevationDialog.dismiss()
            }

            else -> {
                val tagView = owner as TagView<NetworkType>
                // Read-only tag views ignore taps: no style change and no callbacks.
                if (!tagView.readOnly) {
                    val tag = value as NetworkType
                    val tagViewInstance = extra as TextView
                    val isTagSelected = tagView.selectedTags.contains(tag)
                    // Deselecting restyles the tag, reports it to tagClickListener with false,
                    // then gives selectionListener a copied list, so later changes to selectedTags
                    // don't alter what it received.
                    if (isTagSelected) {
                        tagView.selectedTags.remove(tag)
                        tagView.updateTagStyle(tag, tagViewInstance)
                        tagView.tagClickListener?.invoke(tag, false)
                        tagView.selectionListener?.invoke(tagView.selectedTags.toList())
                    } else {
                        if (!tagView.multipleSelection) {
                            // In single-selection mode the old selection is copied before clearing
                            // so each formerly selected tag can be restyled; tags missing from
                            // tagViews are skipped.
                            val tagsToDeselect = tagView.selectedTags.toList()
                            tagView.selectedTags.clear()
                            tagsToDeselect.forEach { selectedTag ->
                                tagView.tagViews[selectedTag]?.let { tagTextView ->
                                    tagView.updateTagStyle(selectedTag, tagTextView)
                                }
                            }
                        }
                        // Once the cap is reached the tap does nothing: with maxSelectionCount 3
                        // and three tags selected, a fourth is neither added, restyled nor
                        // reported.
                        if (tagView.selectedTags.size < tagView.maxSelectionCount) {
                            tagView.selectedTags.add(tag)
                            tagView.updateTagStyle(tag, tagViewInstance)
                            tagView.tagClickListener?.invoke(tag, true)
                            tagView.selectionListener?.invoke(tagView.selectedTags.toList())
                        }
                    }
                }
            }
        }
    }
}
