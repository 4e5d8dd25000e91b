/*
 * Callback that takes a query string. Kind 0 puts the query into the search field and searches for
 * it; any other kind updates the clear and search buttons.
 */
package app.map.search

import android.view.View
import android.widget.EditText
import android.widget.ImageButton

class SearchInputHandler(
    val fragment: MapAddressSearchFragment,
    val kind: Int
) : (Any?) -> Any {

    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                val query = value as String
                (fragment.binding!!.searchInput as EditText).setText(query)
                (fragment.binding!!.searchInput as EditText).setSelection(query.length)
                fragment.searchText(query)
                return Unit
            }
            else -> {
                val query = value as String
                // Blank input such as " " hides the clear button and disables search. A null state
                // value counts as not loading.
                val isEmpty = query.isBlank()
                (fragment.binding!!.clearButton as ImageButton).visibility = if (isEmpty) View.GONE else View.VISIBLE
                (fragment.binding!!.searchButton as ImageButton).isEnabled =
                    !isEmpty && fragment.getViewModel().state.value?.isLoading != true
                return Unit
            }
        }
    }
}
