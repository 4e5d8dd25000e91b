package app.sheet

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A screen shown as a bottom sheet. */
typealias BaseSheetFragment = BottomSheetDialogFragment
