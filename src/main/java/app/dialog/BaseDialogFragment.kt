/*
 * Routes the framework's three-argument onCreateView to a two-argument abstract one, dropping
 * savedInstanceState, so subclasses supply only the view.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/** A dialog fragment whose subclasses build their view from the inflater and parent only. */
abstract class BaseDialogFragment : DialogFragment() {
    /**
     * A null return leaves the dialog with no content view from this method.
     */
    abstract fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?): View?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        onCreateView(inflater, container)
}
