/*
 * A screen for editing a user's name, intro and favorite tags. onCreate picks up a user handed
 * over through DebugSettings.pendingUser, if there is one, and turns that user's favTypes ids into
 * UserTag entries in selectedTags. onViewCreated then fills the text inputs, the tag view and the
 * count label from that state, and wires the tag clicks and the save button to handlers.
 * onDestroyView drops the handed-over user unless the activity is only being recreated. onResume
 * and onPause bracket the page in EventTracker.
 */
package app.trail

import app.res.StringResources
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.EditUserInfoBinding
import app.boundary.EventTracker
import app.callbacks.CaseDispatcher
import app.map.ClickHandler
import app.map2.TitledFragment
import form.FormBuilder
import app.model.User
import app.model.UserTag
import app.debug.DebugSettings
import com.velvefen.hikely.R

class EditUserInfoFragment : TitledFragment<EditUserInfoBinding>() {
    /**
     * Stays an empty User() unless onCreate finds a pending user to edit.
     */
    var userInfo = User()
    /**
     * Rebuilt in onCreate from userInfo.favTypes; its size is what updateSelectedCountText shows.
     */
    var selectedTags = mutableSetOf<UserTag>()
    var loaded = false
    /** The profile being sent: the flag the save button sets as [loaded]. */
    var saving: Boolean
        get() = loaded
        set(value) { loaded = value }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FormBuilder(this)
        super.title = StringResources.getString(R.string.edit_user_info)
        val editingUser = DebugSettings.pendingUser
        if (editingUser != null) {
            this.userInfo = editingUser
        }
        this.arguments?.getString("param-from")

        // Each id is looked up in UserTag.all, and ids with no matching tag are dropped. Example:
        // favTypes [3, 3, 99] with only id 3 known gives one tag, because the same instance found
        // twice collapses in the set.
        val selectedTypes = this.userInfo.favTypes.toList()
        val matchedTags = ArrayList<UserTag>()
        for (type in selectedTypes) {
            val tag = UserTag.all.firstOrNull { it.id == type }
            if (tag != null) {
                matchedTags.add(tag)
            }
        }
        
        this.selectedTags = matchedTags.toMutableSet()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        val inflate = 2131427384
        // The layout is inflated without attaching it to the container, and the fragment manager
        // adds it later.
        val view = inflater.inflate(inflate, container, false)
        this.binding = EditUserInfoBinding.bind(view)
        val layout = view as ConstraintLayout
        // Keep the content below the status bar
        val paddingLeft = layout.paddingLeft
        // getIdentifier returns 0 when the system has no such dimen, so the top padding then falls
        // back to a fixed dimension resource.
        val identifier = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
        layout.setPadding(
            paddingLeft,
            if (identifier > 0) Resources.getSystem().getDimensionPixelSize(identifier)
            else Resources.getSystem().getDimensionPixelOffset(2131099750),
            layout.paddingRight,
            layout.paddingBottom
        )
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only non-empty values are written, so an empty name or intro leaves the input as the
        // layout defines it.
        if (this.userInfo.name.length > 0) {
            (this.binding as EditUserInfoBinding).nameInput.setText(this.userInfo.name)
        }
        if (this.userInfo.intro.length > 0) {
            (this.binding as EditUserInfoBinding).introInput.setText(this.userInfo.intro)
        }
        
        val tags = UserTag.all
        
        (this.binding as EditUserInfoBinding).tagView.setTags(tags)
        (this.binding as EditUserInfoBinding).tagView.setSelectedTags(this.selectedTags)
        (this.binding as EditUserInfoBinding).tagView.setOnTagClickListener(
            CaseDispatcher(9, this)
        )
        // Called once the binding and the tags are in place, so the label starts at the count
        // loaded in onCreate.
        updateSelectedCountText()
        (this.binding as EditUserInfoBinding).saveButton.setOnClickListener(
            ClickHandler(9, this)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the handed-over user when the view goes away, so a later screen does not pick
        // up a stale user. It is kept across a configuration change so the recreated fragment
        // can pick it up again.
        if (activity?.isChangingConfigurations != true) {
            DebugSettings.pendingUser = null
        }
    }

    override fun onResume() {
        super.onResume()
        EventTracker.trackPageStart("EditUserInfo")
    }

    override fun onPause() {
        // The end event is sent before super.onPause, which pairs it with the start sent in
        // onResume under the same page name.
        EventTracker.trackPageEnd("EditUserInfo")
        super.onPause()
    }

    /**
     * Requires the binding to be set. The u_selected format string gets the tag count as its
     * argument, for example 3 when three tags are selected.
     */
    fun updateSelectedCountText() {
        val format = StringResources.getString(R.string.u_selected)
        val size = this.selectedTags.size
        (this.binding as EditUserInfoBinding).selectedCountText.text = String.format(format, size)
    }
}
