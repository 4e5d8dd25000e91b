package app.ui

import androidx.fragment.app.DialogFragment

/** A screen shown as a dialog with its own theme. */
typealias BaseFragment = DialogFragment
