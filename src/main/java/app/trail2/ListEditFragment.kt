package app.trail2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.databinding.EditListBinding
import app.map.search.TrailListViewModel
import app.ui.BaseFragment
import app.res.StringResources

/**
 * Creates a new list when no "list_id" argument is given, otherwise edits that list; once the
 * server has saved it the dialog closes.
 */
class ListEditFragment : BaseFragment() {
    var binding: EditListBinding? = null
    /**
     * Defaults to 2 (public) so a spinner with no matching option still has a defined value.
     */
    var privacy: Int = 2

    override fun getTheme(): Int = R.style.Theme_Trail2_Dialog_FullScreen

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val b = EditListBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An empty id is treated as create mode, so an edit call must pass a non-empty "list_id".
        val listId = arguments?.getString("list_id") ?: ""
        val isEdit = listId.isNotEmpty()
        privacy = arguments?.getInt("privacy", 2) ?: 2
        // Only valid between onCreateView and onDestroyView, which clears the binding.
        val b = binding!!

        b.titleView.text = if (isEdit) StringResources.getString(R.string.edit_list) else StringResources.getString(R.string.create_new_list)

        if (isEdit) {
            b.titleInput.setText(arguments?.getString("title") ?: "")
            b.descriptionInput.setText(arguments?.getString("description") ?: "")
        }

        b.closeButton.setOnClickListener { dismiss() }

        // Saving sends create_list, or update_list for the list in "list_id", with the chosen privacy.
        b.saveButton.setOnClickListener(SaveListClickListener(SaveListClickListener.KIND_SAVE_DIST, this, listId, isEdit))

        // Privacy values: 2 = public, 0 = private
        val options = listOf(
            2 to StringResources.getString(R.string.public_in_discover),
            0 to StringResources.getString(R.string.private_only_you),
        )
        val spinner = b.spinner
        // Captured before the listener is attached, because setting the adapter can fire a
        // selection of the first option and overwrite privacy.
        val initialPrivacy = privacy
        val onPrivacyChanged: (Int) -> Unit = { value -> privacy = value }

        spinner.adapter = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_spinner_item,
            options.map { it.second },
        ).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        spinner.onItemSelectedListener = ItemSelectionListener(onPrivacyChanged, options)

        // An unknown privacy value leaves the spinner on its default first entry, "public".
        val selectedIndex = options.indexOfFirst { it.first == initialPrivacy }.takeIf { it != -1 }
        if (selectedIndex != null) {
            spinner.setSelection(selectedIndex)
        }

    }

    /** The list was saved: the dialog closes and the user's lists load again. */
    fun finishEdit() {
        dismiss()
        TrailListViewModel.instance.refreshTrails(true)
    }
}
