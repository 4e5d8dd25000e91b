/*
 * Extension names only: each forwards to an existing member of TrailListFragment or
 * ViewGroupBinding, so behaviour and nullability come from those members.
 */
package picker

import android.view.View
import app.trail2.TrailListFragment
import app.views.ViewGroupBinding

/** The trail-list picker sheet; FailureLogTask(26) ends its loading through these names. */
typealias LocationPickerFragment = TrailListFragment

/**
 * Nullable, so callers check it before reaching the indicator.
 */
val LocationPickerFragment.pickerBinding: ViewGroupBinding? get() = binding

/** The sheet's loading indicator (the binding's third view). */
val ViewGroupBinding.progressOverlayPicker: View get() = third

/** Shows the sheet's rows once loading has ended. */
fun LocationPickerFragment.onPickerReady() = updateRows()
