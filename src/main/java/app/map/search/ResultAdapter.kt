/*
 * A RecyclerView adapter whose whole list uses one of three layout families, fixed by the viewType
 * field at construction. Mode 0 shows offline trail cards, and mode 1 shows trail list rows. Mode
 * 2 comes from the callback constructor and mixes list rows and trail rows, chosen per row from
 * each RowItem's class. onCreateViewHolder and onBindViewHolder both switch first on the adapter
 * mode, so each item in items must have the class that mode casts to. Taps go to RowClickListener
 * in mode 0, TaggedClickListener and TrailLongClickListener in mode 1, and TaggedClickListener and
 * ActionClickListener in mode 2.
 */
package app.map.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.binding.ButtonRowBinding
import app.binding.ItemRowBinding
import app.binding.OfflineTrailCardBinding
import app.binding.TrailListItemBinding
import app.boundary.OfflineTrailInfo
import app.boundary.OverlayManager
import app.format.formatDuration
import app.navigate.TaggedClickListener
import app.res.StringResources
import app.trail2.ActionClickListener
import app.trail2.AdapterHeaderViewHolder
import app.trail2.AdapterItemViewHolder
import app.trail2.ListRow
import app.trail2.RowItem
import app.trail2.TrailRow
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.velvefen.R
import app.model.TrailList
import java.io.File
import kotlin.math.roundToInt
import java.util.ArrayList

class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter-wide mode, unchanged after construction; it is distinct from the per-row view type
     * that RecyclerView passes to onCreateViewHolder.
     */
    val viewType: Int
    /**
     * Held by reference, so the caller's later edits show after a notify call. Elements must be
     * OfflineTrailInfo in mode 0, TrailList in mode 1 and RowItem otherwise, or the casts in
     * onBindViewHolder throw ClassCastException.
     */
    val items: ArrayList<Any>
    /**
     * Called by RowClickListener with the card's OfflineTrailInfo when a mode 0 card is tapped;
     * its return value is ignored.
     */
    var onItemSelected: ((Any?) -> Any?)? = null
    /**
     * Called by RowClickListener with the card's item and the tapped "more" view.
     */
    var onItemAction: ((Any?, Any?) -> Any?)? = null
    /** Told the position of a tapped trail list row (viewType 1). */
    var onItemClick: IndexCallback? = null
    /**
     * Leaves both callbacks null, so taps on mode 0 cards do nothing until they are assigned,
     * because RowClickListener uses safe calls.
     */
    constructor(items: ArrayList<Any>, viewType: Int) : super() {
        this.viewType = viewType
        this.items = items
    }
    /**
     * Fixes mode 2 and starts with an empty list that the caller fills through items.
     */
    constructor(onItemSelected: (Any?) -> Any?, onItemAction: (Any?, Any?) -> Any?) : super() {
        this.viewType = 2
        this.items = arrayListOf()
        this.onItemSelected = onItemSelected
        this.onItemAction = onItemAction
    }
    override fun getItemCount(): Int = this.items.size
    /**
     * In mode 2 the row's class picks its type: TrailRow gives 1 and ListRow gives 2. The when has
     * no else, so it compiles only because these two classes cover every RowItem. Other modes get
     * the default type from super.
     */
    override fun getItemViewType(position: Int): Int {
        return when (this.viewType) {
            2 -> when (this.items[position] as RowItem) {
                is TrailRow -> 1
                is ListRow -> 2
            }
            else -> super.getItemViewType(position)
        }
    }
    /**
     * The parameter viewType is the per-row type and is read only in the mode 2 branch;
     * this.viewType is the adapter mode.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (this.viewType) {
            0 -> {
                val binding = OfflineTrailCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CardItemViewHolder(binding)
            }
            1 -> {
                val binding = TrailListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                LinearLayoutViewHolder(binding)
            }
            else -> if (viewType == 2) {
                val binding = ItemRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                AdapterItemViewHolder(this, binding)
            } else {
                val binding = ButtonRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                AdapterHeaderViewHolder(this, binding)
            }
        }
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (this.viewType) {
            0 -> {
                val item = this.items[position] as OfflineTrailInfo
                val trail = item.toTrail()
                val binding = (holder as CardItemViewHolder).binding
                // An empty display title falls back to the untitled string.
                binding.title.text = if (trail.displayTitle.isEmpty()) StringResources.getString(R.string.untitled) else trail.displayTitle
                binding.distance.text = trail.distanceText
                // Rounds to whole metres, so an elevation gain of 123.4 shows as "123m".
                binding.elevation.text = "${trail.elevationGain.roundToInt()}m"
                binding.duration.text = trail.duration.formatDuration()
                // Divides by 1024 × 1024 and keeps one decimal, so 5,242,880 bytes shows as "5.0
                // MB". The decimal separator follows the default locale.
                binding.size.text = String.format("%.1f MB", item.sizeBytes / 1048576.0)
                val thumb = binding.thumbnail
                // Source priority: the local cover file, but only for a trail with no id and a
                // non-empty cover path; then the remote thumbnail URL; then the bundled
                // placeholder drawable.
                if (trail.hasNoId() && trail.localMapCover.isNotEmpty()) {
                    // Local cover file, keyed by path and modification time
                    val snapFile = File(trail.localMapCover)
                    // Putting the modification time in the signature makes a rewritten file at the
                    // same path miss Glide's cache instead of showing the stale image.
                    Glide.with(thumb.context)
                        .load(snapFile)
                        .signature(ObjectKey(snapFile.absolutePath + ":" + snapFile.lastModified()))
                        .placeholder(2131034280)
                        .error(2131034279)
                        .centerCrop()
                        .into(thumb)
                } else {
                    if (trail.thumbnailUrl.isNotEmpty()) {
                        Glide.with(thumb.context)
                            .load(trail.thumbnailUrl)
                            .placeholder(2131034280)
                            .error(2131034279)
                            .centerCrop()
                            .into(thumb)
                    } else {
                        // Uses fitCenter instead of centerCrop so the placeholder drawable shows
                        // whole.
                        Glide.with(thumb.context)
                            .load(R.drawable.placeholder)
                            .fitCenter()
                            .into(thumb)
                    }
                }
                // A tap on the whole card uses mode 0, which calls onItemSelected, while the
                // "more" button uses mode 1, which calls onItemAction with that button's view.
                holder.itemView.setOnClickListener(RowClickListener(this, item, 0))
                binding.more.setOnClickListener(RowClickListener(this, item, 1))
            }
            1 -> {
                val item = this.items[position] as TrailList
                val binding = (holder as LinearLayoutViewHolder).binding
                binding.title.text = item.title
                // Fills the count into the n_trails format string using the default locale.
                binding.count.text = java.lang.String.format(StringResources.getString(R.string.n_trails), item.count)
                val img = binding.cover
                // The description is loaded as the cover image, and an empty one shows the map
                // icon instead. The scale type is set in both branches because recycled holders
                // keep the last value set.
                if (item.description.isEmpty()) {
                    img.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    img.setImageResource(R.drawable.ic_map_24)
                } else {
                    img.scaleType = ImageView.ScaleType.CENTER_CROP
                    Glide.with(img.context)
                        .load(item.description)
                        .placeholder(2131034280)
                        .error(2131034279)
                        .centerCrop()
                        .into(img)
                }
                // Listeners are created again on each bind, so a recycled holder never keeps the
                // previous item's handlers.
                holder.itemView.setOnClickListener(TaggedClickListener(1, holder, this))
                holder.itemView.setOnLongClickListener(TrailLongClickListener(holder, this))
            }
            else -> {
                // In mode 2 every element must be a RowItem, and each branch casts the holder
                // created for that row's type.
                val item = this.items[position] as RowItem
                when (item) {
                    is ListRow -> {
                        val row = item
                        val itemHolder = holder as AdapterItemViewHolder
                        val list = row.list
                        // Favourite lists are marked by their id suffix
                        val bl = list.id.endsWith("_fav", false)
                        // Favourite lists show the select icon, and all other lists show the map
                        // icon.
                        val icon = if (bl) R.drawable.ic_select else R.drawable.ic_map_24
                        val binding = itemHolder.binding
                        binding.ivIcon.setImageResource(icon)
                        binding.tvTitle.text = list.title
                        binding.tvCount.text = java.lang.String.format(StringResources.getString(R.string.n_trails), list.count)
                        // The chevron points up while the row is expanded, and the progress bar
                        // shows only while row.loading is true.
                        val chevronRes: Int = if (row.expanded) R.drawable.ic_chevron_up else R.drawable.ic_chevron_down
                        binding.ivChevron.setImageResource(chevronRes)
                        binding.pbLoading.visibility = if (row.loading) View.VISIBLE else View.GONE
                        // Tag 13 marks a list-row tap; the listener gets the holder's item and
                        // this row.
                        binding.rowContainer.setOnClickListener(TaggedClickListener(13, itemHolder.item, row))
                    }
                    is TrailRow -> {
                        val row = item
                        val itemHolder = holder as AdapterHeaderViewHolder
                        val trail = row.trail
                        // Whether the trail is already shown on the map overlay
                        val bl = OverlayManager.items.value.any { it.key == trail.key }
                        val binding = itemHolder.binding
                        binding.tvTitle.text = trail.displayTitle
                        // The subtitle joins the distance text and the rounded gain, for example
                        // "4.2 km" and 310.4 give "4.2 km  310m".
                        val chevronRes = trail.distanceText + "  " + trail.elevationGain.roundToInt() + "m"
                        binding.tvSubtitle.text = chevronRes
                        val icon = if (bl) R.drawable.ic_delete else R.drawable.ic_add
                        val button = binding.ibAction
                        button.setImageResource(icon)
                        // The action button is dimmed to 55% opacity while the trail is on the
                        // overlay.
                        val opacity = if (bl) 0.55f else 1.0f
                        button.alpha = opacity
                        val bl2 = row.indented
                        val content = binding.content
                        // Indented rows get the padding_large dimension as left padding, and
                        // others get 0. It is reset on every bind because holders are recycled,
                        // and the other three paddings are kept.
                        val n = if (bl2) content.resources.getDimensionPixelSize(R.dimen.padding_large) else 0
                        val paddingTop = content.paddingTop
                        val paddingRight = content.paddingRight
                        val paddingBottom = content.paddingBottom
                        content.setPadding(n, paddingTop, paddingRight, paddingBottom)
                        val tag = itemHolder.item
                        // Both listeners get the overlay flag, the holder's item and the trail.
                        // Mode 0 is used for the action button and mode 1 for the row content.
                        val indicator = ActionClickListener(bl, tag, trail, 0)
                        button.setOnClickListener(indicator)
                        content.setOnClickListener(ActionClickListener(bl, tag, trail, 1))
                    }
                }
            }
        }
    }
}
