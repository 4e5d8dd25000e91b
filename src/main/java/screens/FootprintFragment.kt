/*
 * Builds the achievements page in code. The fragment owns a HikeViewModel, seeds and loads its
 * state once, and observes it for as long as the view exists. The public helpers create the texts,
 * cards, rows and backgrounds that the rebuild puts together. Each helper calls requireContext, so
 * it works only while the fragment is attached.
 */
package screens

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.map.search.SwitchObserver
import app.map2.TitledFragment
import app.trail.HikeViewModel
import com.bumptech.glide.e_2
import com.velvefen.hikely.R
import databinding.FragmentFootprintBinding
import dispatch.DispatchFunction

/**
 * The achievements page: totals, peaks, altitude, badges and visited cities, rebuilt by
 * DispatchFunction 17 into the binding's column from each state of the view model. Until the
 * signed-in user's profile arrives from the backend the state is the one computed from the trails
 * stored on the device.
 */
open class FootprintFragment : TitledFragment<FragmentFootprintBinding>() {
    lateinit var viewModel: HikeViewModel

    /** The colour of the page's headers and highlights. */
    val primaryColor: Int get() = requireContext().getColor(R.color.color_theme)

    /** The colour of badges and of the next peak to reach. */
    val accentColor: Int get() = Color.rgb(242, 149, 52)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance comes back after a configuration change.
        viewModel = ViewModelProvider(this)[HikeViewModel::class.java]
        // True when there is no state yet or the state is still loading. A recreated fragment
        // whose state has already loaded keeps that state and loads nothing again.
        if (viewModel.state.value?.isLoading != false) {
            // The seed is set before loadProfile, so a state that loadProfile delivers replaces
            // the seed and is never replaced by it.
            viewModel.mutableState.value = HikeViewModel.buildProfile(null)
            viewModel.loadProfile()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        val root = inflater.inflate(R.layout.fragment_footprint, container, false)
        binding = FragmentFootprintBinding.bind(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, the observer is removed with the view and added again for a
        // new one. LiveData hands it the current state on attach, so the page builds without
        // waiting for a change.
        viewModel.state.observe(viewLifecycleOwner, SwitchObserver(DispatchFunction(17, this), 1))
    }

    /** A text of [sizeSp] in [color]; [style] is a Typeface style (0 normal, 1 bold). */
    fun createText(text: String, sizeSp: Int, color: Int, style: Int): TextView =
        TextView(requireContext()).apply {
            this.text = text
            // The size is in sp, so it follows the user's font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat())
            setTextColor(color)
            // Keeps the current typeface family and applies only the style.
            setTypeface(typeface, style)
        }

    /** One of the header's equal-width statistics. */
    fun statItemParams() = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)

    /** A header statistic: its white icon, its [value] and its [label] under it. */
    fun createStatItem(iconRes: Int, value: TextView, label: String): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // e_2.f(20, ...) gives both the icon's width and its height.
            addView(icon(iconRes, Color.WHITE), e_2.f(20, this@FootprintFragment), e_2.f(20, this@FootprintFragment))
            addView(value)
            // Alpha 180 of 255 makes the label about 70% white.
            addView(createText(label, 12, Color.argb(180, 255, 255, 255), 0))
        }

    /** A white rounded card whose rows stack vertically. */
    fun createCard(): LinearLayout = LinearLayout(requireContext()).apply {
        orientation = LinearLayout.VERTICAL
        // One value pads all four sides equally.
        val padding = e_2.f(16, this@FootprintFragment)
        setPadding(padding, padding, padding, padding)
        // The border is black at alpha 20 of 255, about 8%.
        background = roundedBackground(Color.WHITE, e_2.f(16, this@FootprintFragment), Color.argb(20, 0, 0, 0), 1)
    }

    /** A card's first row: its icon in [color], the [title] and, when given, the [subtitle] under it. */
    fun createCardHeader(iconRes: Int, color: Int, title: String, subtitle: String?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            // Bottom padding spaces the header from the rows added after it.
            setPadding(0, 0, 0, e_2.f(8, this@FootprintFragment))
            addView(icon(iconRes, color), e_2.f(24, this@FootprintFragment), e_2.f(24, this@FootprintFragment))
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(e_2.f(10, this@FootprintFragment), 0, 0, 0)
                addView(createText(title, 16, requireContext().getColor(R.color.textPrimary), 1))
                // Without a subtitle, the column holds only the title.
                if (subtitle != null) addView(createText(subtitle, 12, requireContext().getColor(R.color.textSecondary), 0))
            })
        }

    /** A card row: a small icon in [color] and its [text]. */
    fun createInfoRow(text: String, iconRes: Int, color: Int): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            // Equal top and bottom padding separate stacked rows.
            setPadding(0, e_2.f(6, this@FootprintFragment), 0, e_2.f(6, this@FootprintFragment))
            addView(icon(iconRes, color), e_2.f(18, this@FootprintFragment), e_2.f(18, this@FootprintFragment))
            addView(createText(text, 13, requireContext().getColor(R.color.textPrimary), 0).apply {
                setPadding(e_2.f(8, this@FootprintFragment), 0, 0, 0)
            })
        }

    /** A rounded rectangle filled with [fill], [radius] px corners and a [strokeWidth] dp border in [stroke]. */
    fun roundedBackground(fill: Int, radius: Int, stroke: Int?, strokeWidth: Int) = GradientDrawable().apply {
        setColor(fill)
        // radius is used as given, unlike the stroke width, which goes through e_2.f.
        cornerRadius = radius.toFloat()
        // A null stroke leaves the shape without a border.
        if (stroke != null) setStroke(e_2.f(strokeWidth, this@FootprintFragment), stroke)
    }

    /** The cards' side margin. */
    fun horizontalMargin(): Int = e_2.f(16, this)

    private fun icon(iconRes: Int, color: Int) = ImageView(requireContext()).apply {
        setImageResource(iconRes)
        // setColorFilter(int) uses SRC_ATOP, so the drawable's shape is drawn in this one colour.
        setColorFilter(color)
    }

    companion object {
        /** Full-width layout params for the page's column, with the given margins in px. */
        @JvmStatic
        fun marginParams(left: Int, top: Int, right: Int, bottom: Int) =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // With MATCH_PARENT width, a card's width is the column's width minus the left and
                // right margins.
                setMargins(left, top, right, bottom)
            }
    }
}
