/*
 * Hosts contentFragment as a child of this dialog: onCreateView gives the inflated root a freshly
 * generated id and commits a replace into that id. contentFragment must be assigned before the
 * view is created, or the lateinit read throws.
 */
package app.trail2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentTransaction
import app.feedback.VoiceSettingsFragment
import androidx.fragment.app.DialogFragment

class ContentHostFragment : DialogFragment() {

    lateinit var contentFragment: VoiceSettingsFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val id = View.generateViewId()
        val view = inflater.inflate(
            R.layout.fragment_content_host,
            container,
            false
        ).apply {
            this.id = id
        }

        childFragmentManager.beginTransaction()
            .replace(id, contentFragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()

        return view
    }
}
