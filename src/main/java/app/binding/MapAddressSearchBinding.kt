/*
 * Gathers the address search dialog's controls behind one object, so the dialog code resolves each
 * id once when the layout is inflated rather than on every use. The constructor only keeps the
 * views it is given; inflate is where the layout is created and the ids are resolved.
 */
package app.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvefen.hikely.R

/** Views of the map's address search dialog (R.layout.fragment_map_address_search). */
class MapAddressSearchBinding(
    val root: View,
    val closeButton: ImageButton,
    val searchIcon: ImageButton,
    val searchInput: EditText,
    val clearButton: ImageButton,
    val searchButton: ImageButton,
    val progressBar: ProgressBar,
    val messageText: TextView,
    val clearHistoryButton: TextView,
    val resultList: RecyclerView,
    val attributionText: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MapAddressSearchBinding {
            val root = inflater.inflate(R.layout.fragment_map_address_search, parent, attachToParent)
            // Arguments go by position and must follow the constructor's order. Each findViewById
            // type comes from its parameter, and no parameter is nullable, so a missing id or
            // wrong view class throws here; with attachToParent true, root is the parent itself.
            return MapAddressSearchBinding(
                root, root.findViewById(R.id.map_search_close), root.findViewById(R.id.map_search_icon),
                root.findViewById(R.id.map_search_input), root.findViewById(R.id.map_search_clear),
                root.findViewById(R.id.map_search_button), root.findViewById(R.id.map_search_progress),
                root.findViewById(R.id.map_search_message), root.findViewById(R.id.map_search_clear_history),
                root.findViewById(R.id.map_search_results), root.findViewById(R.id.map_search_attribution),
            )
        }
    }
}
