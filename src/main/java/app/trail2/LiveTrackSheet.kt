/*
 * Shows the live-track sheet as a bottom-sheet dialog and redraws it from the live-tracking state
 * whenever that state or the activity's settings view model emits. Its views are created in
 * onCreateView, sized and expanded in onStart, and wired and observed in onViewCreated. All four
 * buttons hand their clicks to ShareActionListener with an action code, and that listener reads
 * the same LiveTrackManager state. The binding is non-null only between onCreateView and
 * onDestroyView, and every `!!` relies on that window.
 */
package app.trail2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.binding.ItemPanelBinding
import app.boundary.LiveTrackManager
import app.boundary.LiveTrackState
import app.boundary.UploadStatus
import app.res.StringResources
import app.sheet.BaseSheetFragment
import app.trail.SettingsViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class LiveTrackSheet : BaseSheetFragment() {

    /**
     * Holds the inflated views only while the view exists; onDestroyView clears it so the sheet
     * keeps no stale views.
     */
    var binding: ItemPanelBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_item_panel, container, false)
        binding = ItemPanelBinding.bind(view)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        if (dialog != null) {
            // Both null checks just skip the sizing when the dialog or its bottom-sheet container
            // is not there.
            val sheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            if (sheet != null) {
                val params = sheet.layoutParams
                // The sheet is fixed at 60% of screen height. For example, 2000 px tall gives
                // (2000 × 0.6).toInt() = 1200 px.
                params.height = (resources.displayMetrics.heightPixels * 0.6f).toInt()
                sheet.layoutParams = params
                val behavior = BottomSheetBehavior.from(sheet)
                behavior.setHideable(true)
                // Because collapsed is skipped and hideable is on, a swipe down from expanded
                // hides the sheet directly.
                behavior.skipCollapsed = true
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Action codes are 0 to dismiss, 1 to copy the share link, 2 to share it (on the divider
        // view) and 3 to start or stop tracking.
        binding!!.iconView.setOnClickListener(ShareActionListener(this, 0))
        binding!!.secondaryButton.setOnClickListener(ShareActionListener(this, 1))
        binding!!.divider.setOnClickListener(ShareActionListener(this, 2))
        binding!!.primaryButton.setOnClickListener(ShareActionListener(this, 3))

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and is cancelled before the
            // view is destroyed, so the `binding!!` inside never sees a cleared binding.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Only the live state is read. A new loadingState value just re-runs the same
                // rendering with the latest live state.
                combine(
                    LiveTrackManager.liveStateHolder,
                    viewModel.loadingState
                ) { liveState, settings -> liveState to settings }
                    .collect { (liveState, _) ->
                        val b = binding!!
                        val isActive = liveState.isActive
                        val isStarting = liveState.isStarting
                        val shareUrl = liveState.shareUrl
                        b.statusDot.setBackgroundResource(
                            if (isActive) R.drawable.bg_status_active else R.drawable.bg_status_inactive
                        )
                        // Starting takes precedence over active. If both flags are true, the
                        // button reads the starting label.
                        b.primaryButton.text = when {
                            isStarting  -> StringResources.getString(R.string.label_starting_live)
                            isActive    -> StringResources.getString(R.string.btn_stop_live_tracking)
                            else        -> StringResources.getString(R.string.btn_start_live_tracking)
                        }
                        // isWebExpire is read fresh on each emission and only picks the wording.
                        // The error row appears only when the last upload FAILED.
                        val errorRes = if (LiveTrackManager.isWebExpire) R.string.msg_row_deleted else R.string.msg_update_failed
                        b.errorView.let { tv ->
                            if (liveState.error) {
                                tv.setText(errorRes)
                                tv.visibility = View.VISIBLE
                                b.errorIcon.visibility = View.VISIBLE
                            } else {
                                tv.visibility = View.GONE
                                b.errorIcon.visibility = View.GONE
                            }
                        }
                        b.statusView.text = StringResources.getString(
                            if (isStarting) R.string.label_starting_live
                            else if (isActive) R.string.label_live_track
                            else R.string.label_offline
                        )
                        b.iconView.setImageResource(
                            if (isActive) R.drawable.ic_live_track
                            else R.drawable.ic_location_crosshair
                        )
                        // With no share URL, the link card is hidden and its text is blanked, so
                        // the card never shows an old link.
                        b.linkCard.visibility = if (shareUrl != null) View.VISIBLE else View.GONE
                        b.linkText.text = shareUrl ?: ""
                    }
            }
        }
    }

    /**
     * Scoped to the host activity, so this sheet shares the instance with the activity's other
     * fragments.
     */
    val viewModel: SettingsViewModel by activityViewModels()

    override fun getTheme(): Int = R.style.App_BottomSheet
}

// The sheet's views under the names it shows them by (layout activity_item_panel).
private val ItemPanelBinding.statusDot get() = thumbnail
private val ItemPanelBinding.errorIcon get() = footerView
private val ItemPanelBinding.errorView get() = labelText
/**
 * dividerBottom and separator must be TextViews in this layout, because these casts throw
 * otherwise.
 */
private val ItemPanelBinding.statusView get() = dividerBottom as TextView
private val ItemPanelBinding.linkCard get() = itemContainer
private val ItemPanelBinding.linkText get() = separator as TextView

/** Whether the last upload failed (the sheet then tells why). */
private val LiveTrackState.error get() = uploadStatus == UploadStatus.FAILED
