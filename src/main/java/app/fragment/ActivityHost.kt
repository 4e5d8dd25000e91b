package app.fragment

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/** The activity a dialog is shown over. */
typealias ActivityHost = FragmentActivity

/** The host's fragment manager, the one its dialogs are shown with. */
fun ActivityHost.fragmentManager(): FragmentManager = supportFragmentManager
