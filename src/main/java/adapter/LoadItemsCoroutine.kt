/*
 * Reads the selected item's string form, keeps its leading digits and calls listener with their
 * Int value. A label with no leading digits, or too many to fit an Int, calls nothing.
 */
package adapter

import android.view.View
import android.widget.AdapterView
import app.Callback

/**
 * Spinner listener of the voice settings: kind 1 passes the number that starts the picked label
 * ("20米" gives 20) to [listener].
 */
class LoadItemsCoroutine(private val kind: Int, private val listener: Callback) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val label = parent.getItemAtPosition(position).toString()
        label.takeWhile { it.isDigit() }.toIntOrNull()?.let { listener(it) }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
