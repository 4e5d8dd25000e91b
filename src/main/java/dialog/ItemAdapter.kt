/*
 * Shows a dialog's list items through an ArrayAdapter and treats a null array as an empty list.
 */
package dialog

import android.content.Context
import android.widget.ArrayAdapter

/** The items of an alert dialog's list, each in [resource]'s [textViewResourceId]. */
class ItemAdapter(context: Context, resource: Int, textViewResourceId: Int, objects: Array<CharSequence>?) :
    ArrayAdapter<CharSequence>(context, resource, textViewResourceId, objects ?: emptyArray()) {
    override fun hasStableIds() = true

    /**
     * Ids are the positions, so item 3 has id 3.
     */
    override fun getItemId(position: Int) = position.toLong()
}
