package widgets

import app.trail2.ItemPickerSheet

/** The photo picker sheet: DispatchFunction's item-toggle case works on its selection. */
typealias PhotoPickerFragment = ItemPickerSheet

/** The keys of the photos picked so far. */
val PhotoPickerFragment.selectedIds: MutableSet<Long> get() = selected

/** Refreshes the sheet's count and start button after the selection changed. */
fun PhotoPickerFragment.updateSelection() = updateButtonText()
