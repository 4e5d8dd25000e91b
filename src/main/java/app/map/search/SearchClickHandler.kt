/*
 * Handles clicks on the address search fragment's controls, with kind choosing the action:
 * dismiss, run a search from the input, clear the query, wipe the history, or open a web page
 * through an ACTION_VIEW intent.
 */
package app.map.search

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText

internal class SearchClickHandler(
    val fragment: MapAddressSearchFragment,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                fragment.dismiss()
            }
            1 -> {
                fragment.searchFromInput()
            }
            2 -> {
                fragment.searchFromInput()
            }
            // Clears the text, drops the current results and returns focus to the input.
            3 -> {
                (fragment.binding!!.searchInput as EditText).text?.clear()
                fragment.getViewModel().clearResults()
                fragment.focusSearchInput()
            }
            // The empty history is both saved and pushed into the view state, so the stored and
            // displayed history agree.
            4 -> {
                fragment.getViewModel().apply {
                    val empty = emptyList<String>()
                    saveHistory(empty)
                    updateState(history = empty)
                }
            }
            else -> {
                val intent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.openstreetmap.org/copyright"),
                    )
                fragment.startActivity(intent)
            }
        }
    }
}
