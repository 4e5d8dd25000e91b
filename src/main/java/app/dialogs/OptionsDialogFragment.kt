package app.dialogs

import androidx.fragment.app.DialogFragment

/** A dialog of options; its close button dismisses it (ClickHandler kind 20). */
class OptionsDialogFragment : DialogFragment()
