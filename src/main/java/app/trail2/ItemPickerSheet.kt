/*
 * Shows a full-height bottom sheet with a three-column grid of media items to pick from, plus two
 * tabs that switch the grid between allItems and rangeItems. ListItemAdapter shares the `selected`
 * set and calls updateButtonText after each change, so the start button always shows the current
 * count. It is enabled only while something is picked. onViewCreated wires the views, shows the
 * progress bar and launches a ScreenshotRangeLoader load in the view lifecycle scope. The binding
 * exists only between onCreateView and onDestroyView, so every method that reads it must run in
 * that window.
 */
package app.trail2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.sheet.BaseSheetFragment
import app.binding.ItemHolderBinding
import app.coroutines.CoroutineLauncher
import dispatch.DispatchFunction
import app.res.StringResources
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.bottomsheet.BottomSheetBehavior

class ItemPickerSheet(
    private val allowedKeys: Set<String>,
    val onSelectionChanged: DispatchFunction
) : BaseSheetFragment() {

    private var binding: ItemHolderBinding? = null
    lateinit var adapter: ListItemAdapter

    /**
     * Insertion-ordered ids of the picked items, passed by reference to the adapter so both sides
     * see one selection; its size is the count on the start button.
     */
    val selected = LinkedHashSet<Long>()
    /** The index last picked for this sheet (DispatchFunction 25). */
    var selectedIndex = -1

    /**
     * Stays null until the first showAll or showRange, so whichever runs first always proceeds;
     * after that, a call for the mode already shown returns early.
     */
    private var filterMode: TimeRange? = null
    var allItems: List<TrailPhotoMediaItem> = emptyList()
    /**
     * Declared as Any, but showRange reads it as List<TrailPhotoMediaItem>, so only such a list
     * should be stored here.
     */
    var rangeItems: Any = emptyList<TrailPhotoMediaItem>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Views are reached later through ItemHolderBinding's fields by position: lastItem is the
        // grid, firstItem the start button, itemList and thirdItem the all and range tabs,
        // leadingIcon the close icon, fourthItem the progress bar, titleText the empty label and
        // secondItem the hint.
        val root = inflater.inflate(R.layout.sheet_item_picker, container, false) as LinearLayout
        this.binding = ItemHolderBinding(
            root, root.findViewById<MaterialButton>(R.id.picker_tab_all), root.findViewById<ImageView>(R.id.picker_close),
            root.findViewById<MaterialButton>(R.id.picker_start), root.findViewById<MaterialButton>(R.id.picker_tab_range),
            root.findViewById<ProgressBar>(R.id.picker_progress), root.findViewById<RecyclerView>(R.id.picker_list),
            root.findViewById<TextView>(R.id.picker_empty), root.findViewById<TextView>(R.id.picker_hint),
        )
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed views; any binding!! access after this point
        // throws.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // 强制高度为 match_parent
        val bottomSheet = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // The dialog's sheet container can be looked up here; full height plus skipCollapsed opens
        // it straight into the expanded state with no half-height stop.
        if (bottomSheet != null) {
            val layoutParams = bottomSheet.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each change refreshes the button count from the shared set; the chosen items go to
        // onSelectionChanged together, as one list, when the start button confirms them.
        adapter = ListItemAdapter(selected, allowedKeys) {
            updateButtonText()
        }


        (binding!!.lastItem as RecyclerView).layoutManager = GridLayoutManager(requireContext(), 3)
        (binding!!.lastItem as RecyclerView).adapter = adapter
        (binding!!.lastItem as RecyclerView).setHasFixedSize(true)
        (binding!!.lastItem as RecyclerView).setItemViewCacheSize(24)
        ((binding!!.lastItem as RecyclerView).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        (binding!!.leadingIcon as ImageView).setOnClickListener {
            dismiss()
        }
        (binding!!.thirdItem as MaterialButton).setOnClickListener {
            showRange()
        }
        (binding!!.itemList as MaterialButton).setOnClickListener {
            showAll()
        }
        (binding!!.firstItem as MaterialButton).setOnClickListener(FilterClickListener(this, 3))

        // Sets the initial state, e.g. an empty set gives n = 0, a disabled button and text
        // formatted with 0.
        updateButtonText()

        (binding!!.fourthItem as ProgressBar).visibility = View.VISIBLE

        // Being in viewLifecycleOwner's scope, the load is cancelled when the view is destroyed;
        // nothing in this class hides the progress bar again.
        CoroutineLauncher.launch(viewLifecycleOwner.lifecycleScope) {
             ScreenshotRangeLoader(this@ItemPickerSheet).load()
        }
    }

    override fun getTheme() = R.style.ThemeOverlay_Trail_BottomSheet

    fun updateButtonText() {
        val n = selected.size
        (binding!!.firstItem as MaterialButton).isEnabled = n>0
        val s = StringResources.formatString(R.string.start_operation,n)
        (binding!!.firstItem as MaterialButton).text = s
    }

    fun showAll() {
        if (filterMode == TimeRange.ALL) return
        filterMode = TimeRange.ALL
        // For example, with 12 items the empty label becomes GONE and the hint is formatted with
        // 12, while an empty list shows the label instead.
        adapter.submitItems(allItems)
        (binding!!.thirdItem as MaterialButton).isChecked = false
        (binding!!.itemList as MaterialButton).isChecked = true
        (binding!!.titleText as TextView).visibility = if(allItems.isNotEmpty()) View.GONE else View.VISIBLE
        (binding!!.titleText as TextView).text = StringResources.getString(R.string.apps_button)
        (binding!!.secondItem as TextView).text = StringResources.formatString(R.string.cold_data_hint_bulk,allItems.size)
    }

    fun showRange() {
        if (filterMode == TimeRange.RANGE) return
        filterMode = TimeRange.RANGE
        // Mirrors showAll but checks the range tab, using the range title and the range_item_count
        // hint.
        adapter.submitItems(rangeItems as List<TrailPhotoMediaItem>)
        (binding!!.thirdItem as MaterialButton).isChecked = true
        (binding!!.itemList as MaterialButton).isChecked = false
        (binding!!.titleText as TextView).visibility = if(((rangeItems as List<TrailPhotoMediaItem>)).isNotEmpty()) View.GONE else View.VISIBLE
        (binding!!.titleText as TextView).text = StringResources.getString(R.string.most_used_apps)
        (binding!!.secondItem as TextView).text = StringResources.formatString( R.string.range_item_count,(rangeItems as List<TrailPhotoMediaItem>).size)
    }

}
