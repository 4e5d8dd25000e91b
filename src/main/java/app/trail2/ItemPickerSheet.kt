package app.trail2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.sheet.BaseSheetFragment
import app.binding.ItemHolderBinding
import app.coroutine.CoroutineLauncher
import dispatch.DispatchFunction
import app.res.StringResources
import app.ui.FixedItemAnimator
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Bottom sheet that picks items from two lists, all items and a range subset, and reports each
 * selection change through onSelectionChanged.
 */
class ItemPickerSheet(
    private val allowedKeys: Set<Any>,
    private val onSelectionChanged: DispatchFunction
) : BaseSheetFragment() {

    private var binding: ItemHolderBinding? = null
    private lateinit var adapter: PickerAdapter

    /**
     * Insertion-ordered, so selections keep the order they were made in; the adapter shares and
     * mutates this same set.
     */
    private val selected = LinkedHashSet<Any>()

    private var filterMode: FilterMode? = null
    private var allItems: List<Any> = emptyList()
    /**
     * Typed as Any and cast to List<Any> wherever it is read, so it must only ever hold a List or
     * showRange throws.
     */
    private var rangeItems: Any = emptyList<Any>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ItemHolderBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Runs on every resume so the sheet opens full height and expanded, with no collapsed state to
     * settle into.
     */
    override fun onResume() {
        super.onResume()
        // 强制高度为 match_parent
        val bottomSheet = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val layoutParams = bottomSheet.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each change is forwarded first, then the button count is refreshed from the shared set.
        adapter = PickerAdapter(selected, allowedKeys) {
            onSelectionChanged(it)
            updateButtonText()
        }


        binding!!.lastItem.layoutManager = GridLayoutManager(requireContext(), 3)
        binding!!.lastItem.adapter = adapter
        binding!!.lastItem.setHasFixedSize(true)
        binding!!.lastItem.itemViewCacheSize = 24
        (binding!!.lastItem.itemAnimator as? FixedItemAnimator)?.supportsChangeAnimations = false

        binding!!.leadingIcon.setOnClickListener {
            dismiss()
        }
        binding!!.thirdItem.setOnClickListener {
            showRange()
        }
        binding!!.itemList.setOnClickListener {
            showAll()
        }
        binding!!.firstItem.setOnClickListener {
            dismiss()
        }

        // Sets the initial disabled state and zero count before any item is chosen.
        updateButtonText()

        binding!!.fourthItem.visibility = View.VISIBLE

        CoroutineLauncher.launch(viewLifecycleOwner.lifecycleScope) {
             ScreenshotRangeLoader(this@ItemPickerSheet).load()
        }
    }

    override fun getTheme() = R.style.ThemeOverlay_Trail_BottomSheet

    private fun updateButtonText() {
        // With nothing selected the start button is disabled; its label always shows the count.
        val n = selected.size
        binding!!.firstItem.isEnabled = n>0
        val s = StringResources.formatString(R.string.start_operation,n)
        binding!!.firstItem.text = s
    }

    private fun showAll() {
        // Tapping the active tab again does nothing, so the list is not resubmitted and reset.
        if (filterMode == FilterMode.ALL) return
        filterMode = FilterMode.ALL
        adapter.submitItems(allItems)
        binding!!.thirdItem.isChecked = false
        binding!!.itemList.isChecked = true
        // The title text only shows when the list is empty, working as an empty-state label.
        binding!!.titleText.visibility = if(allItems.isNotEmpty()) View.GONE else View.VISIBLE
        binding!!.titleText.text = StringResources.getString(R.string.apps_button)
        binding!!.secondItem.text = StringResources.formatString(R.string.cold_data_hint_bulk,allItems.size)
    }

    private fun showRange() {
        if (filterMode == FilterMode.RANGE) return
        filterMode = FilterMode.RANGE
        adapter.submitItems(rangeItems as List<Any>)
        binding!!.thirdItem.isChecked = true
        binding!!.itemList.isChecked = false
        binding!!.titleText.visibility = if(((rangeItems as List<Any>)).isNotEmpty()) View.GONE else View.VISIBLE
        binding!!.titleText.text = StringResources.getString(R.string.most_used_apps)
        binding!!.secondItem.text = StringResources.formatString( R.string.range_item_count,(rangeItems as List<Any>).size)
    }

}
