/*
 * Renders overlay trail rows in a RecyclerView and passes their clicks to listener objects. The
 * items list and selectedId are public and changed from outside, so callers must notify the
 * adapter themselves. Each bind derives the badge, icon and action-button styling from three
 * flags: navigation trail, selected as overlay, and visible, with the navigation flag always
 * winning. Listeners are rebuilt on every bind and capture the item and its selection state at
 * that moment.
 */
package app.trail2

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.TrackRowBinding
import app.boundary.OverlayTrailItem
import app.cronet.ipc.ListUtils
import app.res.StringResources
import app.trail.ActionHandler
import app.ui.RecyclerAdapterBase
import app.ui.RecyclerItemHolder

/**
 * The five handlers are public so that the listeners, which receive this adapter, can reach them.
 */
class TrackListAdapter(
    val onItemClick: ItemClickHandler,
    val onVisibilityClick: ItemClickHandler,
    val onColorClick: ItemClickHandler,
    val onActionClick: ActionHandler,
    val onSelectionChanged: ActionHandler
) : RecyclerAdapterBase() {

    val items = ArrayList<OverlayTrailItem>()
    /**
     * A row counts as selected when its item key equals this value.
     */
    var selectedId: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.search_result_item, parent, false)
        return QuoteViewHolder(TrackRowBinding.bind(view))
    }

    override fun onBindViewHolder(holder: RecyclerItemHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates QuoteViewHolder.
        holder as QuoteViewHolder
        val item = items[position]
        val trail = item.trail
        val isSelected = item.key == selectedId
        val isNav = item.isNavigationTrail

        with(holder.binding) {
            titleText.text = trail.displayTitle

            // Loading wins over an error. Otherwise a non-null loadError is shown, else the
            // distance text, two spaces, the formatted elevation gain and "m".
            val subtitle = when {
                item.isLoading -> StringResources.getString(R.string.loading_data)
                else -> item.loadError
                    ?: (trail.distanceText + "  " + ListUtils.formatNumber(trail.elevationGain) + "m")
            }
            subtitleText.text = subtitle

            val colorHex = item.colorHex
            val isVisible = item.isVisible

            // A navigation trail is always blue, even when hidden. A visible overlay uses its own
            // color, a hidden overlay is mid grey, and any other row is light grey.
            val bgColor = when {
                isNav -> "#2196F3"
                item.isSelectedAsOverlay && isVisible -> colorHex
                item.isSelectedAsOverlay -> "#BDBDBD"
                else -> "#F1F1F1"
            }
            val bg = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 6f
                // Color.parseColor throws IllegalArgumentException on an unparseable string, so
                // colorHex must be a valid color such as "#FF5722".
                setColor(Color.parseColor(bgColor))
            }
            badgeView.background = bg

            // Both non-visible branches use the same grey. Only the navigation and visible-overlay
            // cases tint differently.
            val iconTint = when {
                isNav -> "#2196F3"
                item.isSelectedAsOverlay && isVisible -> colorHex
                item.isSelectedAsOverlay -> "#8A8A8A"
                else -> "#8A8A8A"
            }
            statusIcon.imageTintList = ColorStateList.valueOf(Color.parseColor(iconTint))

            // icon, tint and label of the action button
            val profile = when {
                isNav -> Triple(R.drawable.ic_default_chip, "#2196F3", StringResources.getString(R.string.label_active))
                item.isSelectedAsOverlay && isVisible -> Triple(R.drawable.ic_play, colorHex, StringResources.getString(R.string.label_shown))
                item.isSelectedAsOverlay -> Triple(R.drawable.ic_settings_outline, "#8A8A8A", StringResources.getString(R.string.label_hidden))
                else -> Triple(R.drawable.star_trail, "#AAAAAA", StringResources.getString(R.string.label_tap_to_show))
            }

            actionButton.setImageResource(profile.first)
            actionButton.imageTintList = ColorStateList.valueOf(Color.parseColor(profile.second))
            // The navigation row keeps its blue "active" look but its action button cannot be
            // pressed, and it is slightly dimmed.
            actionButton.isEnabled = !isNav
            actionButton.alpha = if (isNav) 0.9f else 1f

            actionLabel.text = profile.third
            actionLabel.setTextColor(Color.parseColor(profile.second))

            val selectRes = if (isSelected) R.drawable.ic_target else R.drawable.ic_stop_stroke
            selectIcon.setImageResource(selectRes)
            selectedBadge.visibility = if (isSelected) View.VISIBLE else View.GONE

            // Moving up needs an overlay that is not the navigation trail, while moving down only
            // needs an overlay. A navigation overlay can therefore move down but not up.
            val canMoveUp = item.isSelectedAsOverlay && !isNav
            moveUpButton.isEnabled = canMoveUp
            moveUpButton.alpha = if (canMoveUp) 1f else 0.35f

            moveDownButton.isEnabled = item.isSelectedAsOverlay
            moveDownButton.alpha = if (item.isSelectedAsOverlay) 1f else 0.35f

            statusText.text = if (isVisible) StringResources.getString(R.string.label_visible) else StringResources.getString(R.string.label_hidden_status)
            playIcon.setImageResource(if (isVisible) R.drawable.ic_settings_outline else R.drawable.ic_edit_pencil)
            // The info icon always uses the item's own color, whatever its visibility, so a bad
            // colorHex fails here as well.
            infoIcon.imageTintList = ColorStateList.valueOf(Color.parseColor(colorHex))

            // isSelected is captured at bind time, so after selectedId changes the row must be
            // rebound for its listener to see the new value.
            rowView.setOnClickListener(RowClickListener(1, this@TrackListAdapter, item, isSelected))
            actionButton.setOnClickListener(PickerOptionListener(item, this@TrackListAdapter))
            // Each row button gets its own code (1 up, 2 remove, 3 down, 4 share). The action
            // button uses the separate two-argument constructor.
            moveUpButton.setOnClickListener(PickerOptionListener(this@TrackListAdapter, item, 1))
            removeButton.setOnClickListener(PickerOptionListener(this@TrackListAdapter, item, 2))
            moveDownButton.setOnClickListener(PickerOptionListener(this@TrackListAdapter, item, 3))
            shareButton.setOnClickListener(PickerOptionListener(this@TrackListAdapter, item, 4))
        }
    }

    /**
     * Counts the public items list directly, so it changes as soon as callers edit the list, even
     * before they notify the adapter.
     */
    override fun getItemCount(): Int = items.size

}
