/*
 * Sets up the track editor screen. onCreate picks the trail to edit and builds a TrailViewModel
 * from it. Once the view exists, the map, the buttons and three observed view-model streams are
 * wired to handlers built with this fragment. A trail with at most one coordinate hides the view
 * instead. Padding keeps the track clear of the status bar, the top content and the bottom panel.
 */
package app.trail

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.e_2
import com.bumptech.glide.d_2
import app.binding.EditTrackBinding
import app.boundary.TrailStore
import app.geo.ValueMapper
import app.map.search.SwitchObserver
import app.ui.TapDebouncer
import app.map2.TitledFragment
import app.map2.LogLevel
import app.model.Trail
import app.res.StringResources
import app.debug.DebugSettings
import java.util.Locale

class EditTrackFragment : TitledFragment<EditTrackBinding>() {

    lateinit var initialTrail: Trail
    lateinit var viewModel: TrailViewModel
    var lastSelectedIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The trail is chosen in this order: DebugSettings.pendingTrail, then a stored trail found
        // by param-id when param-type is 1 and the id is non-empty, else an empty Trail(). A
        // lookup that returns null also falls back to Trail().
        initialTrail = DebugSettings.pendingTrail
            ?: (if (arguments?.getInt("param-type", 0) == 1) 1 else 0)
                .let { type ->
                    val trailId = arguments?.getString("param-id").orEmpty()
                    if (type != 0 && trailId.isNotEmpty()) {
                        TrailStore.instance.findTrail(trailId)
                    } else {
                        null
                    }
                } ?: Trail()

        // The factory receives initialTrail, so the trail must be assigned before this point.
        viewModel = ViewModelProvider(
            viewModelStore,
            ViewModelFactory(initialTrail),
            defaultViewModelCreationExtras
        )[TrailViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        val root = inflater.inflate(R.layout.edit_track, container, false)
        binding = EditTrackBinding.bind(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Editing needs at least two points. With zero or one, the view is hidden and no listeners
        // or observers are attached.
        if (initialTrail.coordinates.size <= 1) {
            d_2.H(LogLevel.Info, StringResources.getString(R.string.no_trajectory))
            requireView().visibility = View.GONE
            return
        }

        val resources = Resources.getSystem()
        // getIdentifier returns 0 when no such system resource exists, and then the default
        // dimension is used.
        val thawBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (thawBarHeightId > 0) {
            resources.getDimensionPixelSize(thawBarHeightId)
        } else {
            resources.getDimensionPixelOffset(R.dimen.status_bar_default_height)
        }
        val contentTopPadding = statusBarHeight + e_2.f(8, this)

        // Only the top padding is replaced; the other three sides keep their current values.
        binding!!.contentLayout.apply {
            val originalLeft = paddingLeft
            val originalRight = paddingRight
            val originalBottom = paddingBottom
            setPadding(originalLeft, contentTopPadding, originalRight, originalBottom)
        }

        binding!!.trackMap.setFullscreenEnabled(false)
        binding!!.trackMap.setTrackTapSelectionEnabled(true)
        binding!!.trackMap.onTrackPointTapListener = { TrailStateHandler(this, 2)(it) }

        // These tasks are posted rather than run at once, so they run after the current message,
        // normally once layout has given the views their sizes.
        binding!!.contentLayout.post(ControlsLayoutTask(this, 1))
        binding!!.bottomPanel.post(ControlsLayoutTask(this, 2))

        // Each TapDebouncer gets this fragment and a distinct code per control, 0 to 5.
        binding!!.primaryButton.setOnClickListener(TapDebouncer(this, 2))
        binding!!.secondaryButton.setOnClickListener(TapDebouncer(this, 3))
        binding!!.tertiaryButton.setOnClickListener(TapDebouncer(this, 4))
        binding!!.statusIcon.setOnClickListener(TapDebouncer(this, 5))
        binding!!.backIcon.setOnClickListener(TapDebouncer(this, 0))
        binding!!.statText1.setOnClickListener(TapDebouncer(this, 1))

        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed,
        // even if the fragment lives on.
        viewModel.state.observe(viewLifecycleOwner, SwitchObserver(TrailStateHandler(this, 0), 1))
        viewModel.selection.observe(viewLifecycleOwner, SwitchObserver(ValueMapper(29), 1))
        viewModel.message.observe(viewLifecycleOwner, SwitchObserver(TrailStateHandler(this, 1), 1))
    }

    fun updateTrackPadding() {
        // Does nothing when the binding is null.
        val binding = binding ?: return
        val topPaddingPx = binding.contentLayout.bottom + e_2.f(12, this)
        // The bottom inset is the height the bottom panel covers plus an offset. For example, root
        // height 2000 with the panel top at 1700 gives 300 plus e_2.f(16, this).
        val bottomPaddingPx = binding.root.height - binding.bottomPanel.top + e_2.f(16, this)
        binding.trackMap.setTrackPadding(topPaddingPx.toDouble(), bottomPaddingPx.toDouble())
    }

    companion object {
        /**
         * Appends m after the value, formatted with the given number of decimals in the default
         * locale. For example, 1234.567 gives 1234.6 m with precision 1 and 1235 m with precision
         * 0. A negative precision makes an invalid pattern, so format throws.
         */
        @JvmStatic
        fun formatDistance(meters: Double, precision: Int): String {
            // -99999.0 marks a distance that is not available
            if (meters == -99999.0) return "--"
            return if (precision == 0) {
                String.format(Locale.getDefault(), "%.0f m", meters)
            } else {
                String.format(Locale.getDefault(), "%.${precision}f m", meters)
            }
        }
    }
}
