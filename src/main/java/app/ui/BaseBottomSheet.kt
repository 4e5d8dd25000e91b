/*
 * Narrows onCreateView to the inflater and container. The framework override forwards to the
 * two-argument abstract method and drops savedInstanceState, so subclasses never see restored
 * state there.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A bottom sheet whose subclasses build their view from the inflater and container only. */
abstract class BaseBottomSheet : BottomSheetDialogFragment() {
    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        onCreateView(inflater, container)
}
