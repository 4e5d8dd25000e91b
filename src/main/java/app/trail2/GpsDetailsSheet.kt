/*
 * Bottom sheet that inflates its layout by hand into a `GpsDetailsBinding` and connects the close
 * and copy buttons to `ActionClickListener3`. While started, it feeds the view model's
 * `loadingState` combined with the orientation flow into a `StateBinder`. The binding lives only
 * between `onCreateView` and `onDestroyView`, and both `onViewCreated` and the copy listener
 * depend on it being set. The listener also reuses this class's formatters to keep copied values
 * in the same format as the sheet.
 */
package app.trail2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import androidx.viewbinding.ViewBindings
import app.binding.GpsDetailsBinding
import app.location2.OrientationSensorManager
import app.model.GeoPoint
import app.navigate.StateBinder
import app.trail.SettingsViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Bottom sheet showing the current GPS details.
 */
class GpsDetailsSheet : BottomSheetDialogFragment() {

    /**
     * Null before the view is created and after it is destroyed, so views are not held past the
     * view lifecycle. The `!!` reads assume the view exists.
     */
    var binding: GpsDetailsBinding? = null
    /**
     * Scoped to the activity, so it is the same instance other users of `activityViewModels` in
     * that activity see.
     */
    val viewModel: SettingsViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The layout's root must be a `LinearLayout`, otherwise the cast below throws.
        val view = inflater.inflate(2131427525, container, false)

        // Finds a view the binding needs; a missing one fails with its resource name
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(view.resources.getResourceName(id))
                )

        // Every listed id must exist in the layout. A missing one throws with its resource name,
        // so layout edits must keep all of these ids.
        binding = GpsDetailsBinding(
            root = view as LinearLayout,
            closeButton = requireChild(2131230867),
            copyButton = requireChild(2131230876),
            progressBar = requireChild(2131231252),
            timeText = requireChild(2131231699),
            accuracyRow = requireChild(2131231703),
            accuracyText = requireChild(2131231704),
            heightText = requireChild(2131231726),
            heightRow = requireChild(2131231731),
            speedText = requireChild(2131231788),
            elevationText = requireChild(2131231789),
            headingText = requireChild(2131231798),
        )
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Action 0 dismisses the sheet and action 1 copies the details; see
        // `ActionClickListener3`.
        binding!!.closeButton.setOnClickListener(ActionClickListener3(this, 0))
        binding!!.copyButton.setOnClickListener(ActionClickListener3(this, 1))

        // data listening
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view lifecycle is at least STARTED and is cancelled
            // when the view is destroyed.
            viewLifecycleOwner.whenStarted {
                val currentViewModel = viewModel
                val coordinateSource = OrientationSensorManager.getInstance()
                // Emits a pair whenever either flow emits, once both have produced a value.
                combine(
                    currentViewModel.loadingState,
                    coordinateSource.orientationReadOnly,
                ) { geoPoint, orientation ->
                    Pair(geoPoint, orientation)
                }.collect(StateBinder(2, this@GpsDetailsSheet))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog and its sheet container exist by `onStart`, so the sheet is sized here rather
        // than in `onCreateView`.
        val dialog = dialog
        if (dialog != null) {
            val bottomSheet =
                dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val params = bottomSheet.layoutParams
                val screenHeight = resources.displayMetrics.heightPixels
                // For example, a 2000 px tall screen gives a 1600 px sheet.
                params.height =
                    (screenHeight * 0.8f).toInt()
                bottomSheet.layoutParams = params
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.isHideable = true
                // Together with `isHideable`, dragging down hides the sheet instead of stopping at
                // a collapsed height.
                behavior.skipCollapsed = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.ModalBottomSheet
    }

    companion object {
        /** Formats a point as "latitude, longitude" with five decimals. */
        fun formatCoordinates(geoPoint: GeoPoint): String {
            return String.format("%.5f, %.5f", geoPoint.latitude, geoPoint.longitude)
        }

        /** Formats a heading as whole degrees followed by one of eight compass directions. */
        fun formatBearing(degrees: Double): String {
            // Brings any input into [0, 360). For example, -30 gives -30 % 360 = -30, then +360 =
            // 330, then % 360 = 330.
            val normalized = ((degrees % 360) + 360) % 360
            val directions = arrayOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")
            // Each direction covers 45° centred on itself. For 350: (350 + 22.5) / 45 = 8.27,
            // which gives 8 % 8 = 0, "N". For 100: 122.5 / 45 = 2.72, which gives 2, "E".
            val index = ((normalized + 22.5) / 45.0).toInt() % 8
            // Degrees are truncated, so 359.9 shows as "359° N".
            return "${normalized.toInt()}° ${directions[index]}"
        }

        /** The compass sensor's heading, as [formatBearing] shows it. */
        fun formatBearing(degrees: Float): String = formatBearing(degrees.toDouble())
    }
}
