/*
 * Bottom sheet that lists overlay trails from OverlayManager and redraws whenever
 * OverlayManager.items emits. Row taps go to ItemClickHandler instances with ids 0–2. The sheet
 * itself only builds the adapter, wires the buttons and refreshes the list. binding exists only
 * between onCreateView and onDestroyView. refreshSelection needs both binding and adapter set, so
 * it must not run outside that window.
 */
package app.trail2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.boundary.OverlayManager
import app.databinding.OverlayListBinding
import app.feedback.SettingsClickListener
import app.res.StringResources
import app.trail.ActionHandler
import app.ui.BaseBottomSheet
import kotlinx.coroutines.launch

class OverlayTrackListSheet : BaseBottomSheet() {

    /**
     * This is nulled in onDestroyView to drop view references; the later !! accesses would throw
     * after that.
     */
    private var binding: OverlayListBinding? = null
    private lateinit var adapter: TrackListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = OverlayListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun getTheme(): Int = R.style.Theme_Trail2_BottomSheet_Full

    override fun onDestroyView() { super.onDestroyView(); binding = null }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = TrackListAdapter(
            onItemClick      = ItemClickHandler(this, 0),
            onVisibilityClick = ItemClickHandler(this, 1),
            onColorClick     = ItemClickHandler(this, 2),
            onActionClick    = ActionHandler(5),
            onSelectionChanged = ActionHandler(6)
        )
        binding!!.list.layoutManager = LinearLayoutManager(requireContext())
        binding!!.list.adapter = adapter

        binding!!.btnClose.setOnClickListener(OverlayTrailPickerListener(this, 0))
        binding!!.btnRecords.setOnClickListener(OverlayTrailPickerListener(this, 1))
        binding!!.btnClear.setOnClickListener(SettingsClickListener(3))
        binding!!.btnSettings.setOnClickListener(SettingsClickListener(4))

        // The collector is tied to viewLifecycleOwner, so it stops with the view before binding is
        // cleared. The emitted list is ignored because refreshSelection reads the current value
        // itself.
        viewLifecycleOwner.lifecycleScope.launch {
            OverlayManager.items.collect { items ->
                refreshSelection()
            }
        }
        // This draws the list right away instead of waiting for the coroutine to collect.
        refreshSelection()
    }

    /** 리스트와 선택 상태를 다시 그린다 */
    fun refreshSelection() {
        val tiSnapshot = OverlayManager.items.value
        // 내비게이션 경로, 선택된 오버레이, 나머지 순서
        val sorted = tiSnapshot.filter { it.isNavigationTrail } +
                        tiSnapshot.filter { it.isSelectedAsOverlay && !it.isNavigationTrail } +
                        tiSnapshot.filter { !it.isSelectedAsOverlay && !it.isNavigationTrail }
        // The three filters are disjoint and cover every item, so each item appears exactly once.
        // For example, [plain, nav, selected] becomes [nav, selected, plain].
        adapter.items.clear()
        adapter.items.addAll(sorted)
        // A remembered selection whose key is no longer listed is cleared, so the adapter never
        // highlights a missing row.
        if (adapter.selectedId != null &&
            (adapter.items.isEmpty() || adapter.items.none { it.key == adapter.selectedId })) {
            adapter.selectedId = null
        }
        adapter.notifyDataSetChanged()
        binding!!.emptyView.visibility = if (sorted.isEmpty()) View.VISIBLE else View.GONE
        binding!!.list.visibility = if (sorted.isEmpty()) View.GONE else View.VISIBLE

        // 활성 여부 따라 버튼 텍스트+아이콘 함께 전환
        binding!!.btnClear.text = if (OverlayManager.isAnySelected())
            StringResources.get(R.string.show_overlay_selection)
        else
            StringResources.get(R.string.show_overlay_deselect)
        // The label and icon both follow OverlayManager.isAnySelected(), so they switch together.
        binding!!.btnClear.setIconResource(
            if (OverlayManager.isAnySelected()) R.drawable.ic_bottom_nav_home else R.drawable.ic_bottom_nav_map
        )
    }

}
