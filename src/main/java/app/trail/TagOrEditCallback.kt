/*
 * Handles two-argument callbacks for the trail edit screen by kind. Kind 0 adds or removes a tag
 * from the selected set as its check state changes, then refreshes the count. Any other kind
 * handles the save response: it clears the pending flag and the overlay, then reports success and
 * finishes with "remote_edit" on retCode 200, or reports an error otherwise.
 */
package app.trail

import androidx.core.view.isVisible
import app.callbacks.BooleanCallback
import app.res.StringResources
import app.map2.LogLevel
import app.model2.Tag

internal class TagOrEditCallback(
    private val owner: TrailEditFragment,
    private val kind: Int
) : BooleanCallback {
    override operator fun invoke(first: Any?, second: Any?): Any {
        val fragment = owner
        when (kind) {
            0 -> {
                val tag = first as Tag
                val checked = second as Boolean
                if (checked) fragment.selectedTags.add(tag.tag) else fragment.selectedTags.remove(tag.tag)
                fragment.updateTagCount()
                return Unit
            }

            else -> {
                val endpoint = first as String
                val responseText = second as String
                val resp = com.bumptech.glide.c_2.M(responseText)
                // The flag is cleared and the overlay hidden before the result is checked, so both
                // success and failure allow another save.
                fragment.pendingSave = false
                fragment.binding!!.loadingOverlay.layout.isVisible = false
                if (resp != null && resp.retCode == 200) {
                    val resultCode = "remote_edit"
                    // An empty server message falls back to the trail_edit_saved string.
                    val msg = resp.message.ifEmpty { StringResources.getString(R.string.trail_edit_saved) }
                    com.bumptech.glide.d_2.H(LogLevel.Success, msg)
                    fragment.finishWithResult(resultCode)
                } else {
                    // A null parse result shows the fixed text "Update failed".
                    val errMsg = resp?.message ?: "Update failed"
                    com.bumptech.glide.d_2.H(LogLevel.Error, errMsg)
                }
                return Unit
            }
        }
    }
}
