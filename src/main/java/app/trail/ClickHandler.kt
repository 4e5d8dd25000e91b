/*
 * A click listener that runs one of five SearchFragment actions chosen by kind: submit the search,
 * clear the input and return to mode 0 with focus, wipe the stored history, toggle the history
 * tags, or show loading and retry.
 */
package app.trail

import android.view.View
import android.widget.EditText
import app.binding.DetailBinding
import app.location2.SharedPrefs

class ClickHandler constructor(val owner: SearchFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(p1: View) {
        when (kind) {
    0 -> {
val this0 = owner

this0.onSearchSubmitted()
}
    1 -> {
val this0 = owner

((this0.binding as DetailBinding).toolbar.searchInput as EditText).text.clear()
this0.query = ""
this0.switchMode(0)
this0.focusSearchInput()
}
    2 -> {
val this0 = owner

// History is cleared both in prefs and in the fragment's list, so the tags then render empty.
SharedPrefs.remove("search_history_key")
this0.history = emptyList()
this0.tagsExpanded = false
this0.renderHistoryTags()
this0.hideKeyboard()
}
    3 -> {
val this0 = owner

this0.tagsExpanded = (this0.tagsExpanded).not()
this0.renderHistoryTags()
this0.hideKeyboard()
}
    else -> {
val this0 = owner

this0.showLoadingState()
this0.retry()
}
    }
    }
}
