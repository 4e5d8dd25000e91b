/*
 * Backs three different RecyclerView lists from one class: the constructor fixes kind, and every
 * override branches on it. Kind 0 lists search results and history entries held in data. Kind 1
 * lists Trail cards held in items, and addTrails can append to them. Kind 2 lists year headers and
 * cities held in rows, with data holding the selected region id. The untyped fields are cast on
 * each use, so they must hold the types their kind expects or the casts throw.
 */
package app.map.search

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import app.navigate.TaggedClickListener
import app.binding.TrailCardBinding
import app.res.StringResources
import errors.ExhaustiveError
import app.cronet.ipc.ListUtils
import format.DistanceFormatter
import app.model.Trail
import app.text.LabelProvider
import app.trail.City
import app.trail.CityListItem
import app.trail.ItemViewHolder
import app.trail.TextViewHolder
import app.trail.ViewModelCallback
import app.trail.YearHeader
import app.ui.RecyclerAdapterBase
import app.ui.RecyclerItemHolder
import app.views.LocationItemBinding

class SearchAdapter : RecyclerAdapterBase {

    val kind: Int

    /**
     * Meaning changes by kind: items is the kind-1 trail list or a label provider, rows is the
     * kind-2 row list or a second provider, and data is the kind-0 row list or the kind-2 selected
     * region id.
     */
    val items: Any
    var callback: Any? = null
    var rows: Any? = null
    var data: Any? = null

    /**
     * Kind 1 keeps the caller's list itself rather than a copy, so addTrails appends to that same
     * list object.
     */
    constructor(items: ArrayList<*>) : super() {
        this.kind = 1
        this.items = items
    }

    /**
     * Kind 2 starts with an empty row list and turns on stable IDs, so getItemId must give each
     * row an ID that stays the same across updates.
     */
    constructor(items: LabelProvider, viewModel: ViewModelCallback) : super() {
        this.kind = 2
        this.items = items
        this.callback = viewModel
        this.rows = ArrayList<Any>()
        setHasStableIds(true)
    }

    /**
     * Kind 0 starts data as an empty list, so the count is zero until another list is assigned.
     */
    constructor(items: LabelProvider, callback: SearchInputHandler, dataListener: LabelProvider) : super() {
        this.kind = 0
        this.items = items
        this.callback = callback
        this.rows = dataListener
        this.data = emptyList<Any>()
    }

    /**
     * Counts whichever field holds the rows for this kind: data for 0, items for 1, and rows for 2
     * or any other value.
     */
    override fun getItemCount(): Int {
        return when (kind) {
            0 -> (data as List<*>).size
            1 -> (items as ArrayList<*>).size
            else -> (rows as ArrayList<*>).size
        }
    }

    /**
     * Only kind 2 mixes row types: headers get type 0 and cities get 1, and onCreateViewHolder
     * uses this to pick the layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (kind) {
            2 -> if ((rows as ArrayList<*>)[position] is YearHeader) 0 else 1
            else -> super.getItemViewType(position)
        }
    }

    override fun getItemId(position: Int): Long {
        return when (kind) {
            2 -> {
                // Stable IDs come from string hashes: a header for 2021 hashes "year-2021" and a
                // city hashes its resolvedRegionId, so the same header or city keeps its ID when
                // rows are rebuilt. Any other CityListItem subtype throws.
                when (val item = (rows as ArrayList<*>)[position] as CityListItem) {
                    is YearHeader -> ("year-${item.year}").hashCode().toLong()
                    is City -> item.value.resolvedRegionId.hashCode().toLong()
                    else -> throw ExhaustiveError()
                }
            }
            else -> super.getItemId(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerItemHolder {
        return when (kind) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(2131427418, parent, false)
                // id always names the view being looked up, so when a lookup returns null the
                // exception reports the first missing view.
                var id = 2131230878
                val button = ViewBindings.findChildViewById<ImageButton>(view, 2131230878)
                if (button != null) {
                    id = 2131231204
                    val icon = ViewBindings.findChildViewById<ImageView>(view, 2131231204)
                    if (icon != null) {
                        id = 2131231275
                        // This container is only checked for presence; the binding does not keep
                        // it.
                        if (ViewBindings.findChildViewById<LinearLayout>(view, 2131231275) != null) {
                            id = 2131231787
                            val subtitle = ViewBindings.findChildViewById<TextView>(view, 2131231787)
                            if (subtitle != null) {
                                id = 2131231790
                                val title = ViewBindings.findChildViewById<TextView>(view, 2131231790)
                                if (title != null) {
                                    val layout = view as ConstraintLayout
                                    val binding = LocationItemBinding(layout, button, icon, subtitle, title)
                                    // The qualified name picks this package's holder, not the
                                    // imported app.trail.ItemViewHolder that kind 2 uses.
                                    return app.map.search.ItemViewHolder(this, binding)
                                }
                            }
                        }
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            }
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(2131427423, parent, false)
                var id = 2131230926
                val layout = ViewBindings.findChildViewById<LinearLayout>(view, 2131230926)
                if (layout != null) {
                    id = 2131230959
                    val mapCard = ViewBindings.findChildViewById<MaterialCardView>(view, 2131230959)
                    if (mapCard != null) {
                        id = 2131231225
                        val firstImage = ViewBindings.findChildViewById<ImageView>(view, 2131231225)
                        if (firstImage != null) {
                            id = 2131231230
                            val secondImage = ViewBindings.findChildViewById<ImageView>(view, 2131231230)
                            if (secondImage != null) {
                                id = 2131231298
                                // As in kind 0, this container is checked but not passed to
                                // TrailCardBinding.
                                if (ViewBindings.findChildViewById<LinearLayout>(view, 2131231298) != null) {
                                    id = 2131231803
                                    val firstText = ViewBindings.findChildViewById<TextView>(view, 2131231803)
                                    if (firstText != null) {
                                        id = 2131231812
                                        val secondText = ViewBindings.findChildViewById<TextView>(view, 2131231812)
                                        if (secondText != null) {
                                            id = 2131231814
                                            val thirdText = ViewBindings.findChildViewById<TextView>(view, 2131231814)
                                            if (thirdText != null) {
                                                id = 2131231815
                                                val fourthText = ViewBindings.findChildViewById<TextView>(view, 2131231815)
                                                if (fourthText != null) {
                                                    id = 2131231835
                                                    val fifthText = ViewBindings.findChildViewById<TextView>(view, 2131231835)
                                                    if (fifthText != null) {
                                                        id = 2131231851
                                                        val sixthText = ViewBindings.findChildViewById<TextView>(view, 2131231851)
                                                        if (sixthText != null) {
                                                            val card = view as CardView
                                                            val binding = TrailCardBinding(
                                                                card, layout, mapCard, firstImage, secondImage,
                                                                firstText, secondText, thirdText, fourthText, fifthText, sixthText
                                                            )
                                                            return CardViewHolder(binding)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            }
            else -> {
                val context = parent.context
                val inflater = LayoutInflater.from(context)
                // viewType 0 comes from getItemViewType for a YearHeader. Every other type gets a
                // city row, whose holder receives this adapter.
                if (viewType == 0) {
                    TextViewHolder(
                        inflater.inflate(2131427406, parent, false)
                    )
                } else {
                    ItemViewHolder(
                        this,
                        inflater.inflate(2131427405, parent, false)
                    )
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerItemHolder, position: Int) {
        when (kind) {
            0 -> {
                val vh = holder as app.map.search.ItemViewHolder
                val isResult: Boolean
                // Rows must be ResultItem or HistoryItem; anything else reaches ExhaustiveError
                // below.
                val item = (data as List<*>)[position] as LocationListener2
                isResult = item is ResultItem
                val adapter = vh.parent
                val binding = vh.binding
                // Recycled holders may come from a history row, so this branch clears the tint
                // that row set and hides its delete button.
                if (isResult) {
                    (binding.icon as ImageView).setImageResource(2131165448)
                    (binding.icon as ImageView).imageTintList = null
                    val searchResult = ((item as ResultItem)).value
                    (binding.title as TextView).text = searchResult.name
                    val subtitle = binding.subtitle as TextView
                    val address = searchResult.address
                    subtitle.text = address
                    // The address is hidden when it is blank or only repeats the name. For
                    // example, name "Station" with address "Station" gives GONE, while "Station"
                    // with "Main St 1" shows it.
                    subtitle.visibility = if (address.isBlank() || address == searchResult.name) View.GONE else View.VISIBLE
                    (binding.deleteButton as ImageButton).visibility = View.GONE
                    (binding.root as ConstraintLayout).setOnClickListener(ItemClickListener(adapter, item, 0))
                } else if (item is HistoryItem) {
                    (binding.icon as ImageView).setImageResource(2131165493)
                    val root = binding.root as ConstraintLayout
                    // History icons take a tint from a color resource, and the result branch
                    // resets it to null.
                    val color = ColorStateList.valueOf(root.context.getColor(2131035142))
                    (binding.icon as ImageView).imageTintList = color
                    (binding.title as TextView).text = item.query
                    (binding.subtitle as TextView).visibility = View.GONE
                    val deleteButton = binding.deleteButton as ImageButton
                    deleteButton.visibility = View.VISIBLE
                    // The last argument tells the listener which target was tapped: 0 for a result
                    // row, 1 for a history delete button, and 2 for a history row.
                    deleteButton.setOnClickListener(ItemClickListener(adapter, item, 1))
                    root.setOnClickListener(ItemClickListener(adapter, item, 2))
                } else {
                    throw ExhaustiveError()
                }
            }
            1 -> {
                val vh = holder as CardViewHolder
                // Every field is rewritten on bind because holders are reused for other trails.
                val item = (items as ArrayList<*>)[position] as Trail
                val binding = vh.binding
                binding.titleText.text = item.title
                binding.dateText.text = item.startDate
                binding.difficultyText.text = item.difficulty.toString()
                binding.distanceText.text = item.distanceText
                binding.elevationText.text =
                    ListUtils.round(item.elevationGain).toString()
                binding.durationText.text = DistanceFormatter.formatDuration(item.moveTime)
                val coverImage = binding.coverImage
                // Glide loads the thumbnail asynchronously into the view, showing the placeholder
                // resource meanwhile and the error resource if loading fails.
                Glide.with(coverImage.context)
                    .load(item.thumbnailUrl)
                    .placeholder(2131034280)
                    .error(2131034279)
                    .centerCrop()
                    .into(coverImage)
                val mapCard = binding.mapCard as MaterialCardView
                // Visibility is set in both branches because a recycled card may have hidden the
                // map. With an empty cover string, no map image is requested.
                if (item.cover.length == 0) {
                    mapCard.visibility = View.GONE
                } else {
                    mapCard.visibility = View.VISIBLE
                    val mapImage = binding.mapImage as ImageView
                    Glide.with(mapImage.context)
                        .load(item.getMapCoverUrl(300))
                        .placeholder(2131034280)
                        .error(2131034279)
                        .centerCrop()
                        .into(mapImage)
                }
                // The position is captured at bind time. addTrails only appends, so rows already
                // bound keep their positions.
                vh.itemView.setOnClickListener(ClickDispatcher(position, 2, this))
                // The action area and the map card get separate listeners on the same trail, told
                // apart by the last argument.
                binding.actionLayout.setOnClickListener(ActionClickListener(this, item, 0))
                mapCard.setOnClickListener(ActionClickListener(this, item, 1))
            }
            else -> {
                // The view type chosen earlier pairs a header with a TextViewHolder and a city
                // with an ItemViewHolder, so the casts below hold.
                val item = (rows as ArrayList<*>)[position] as CityListItem
                val isRow: Boolean = item is YearHeader
                if (isRow) {
                    val header = holder as TextViewHolder
                    val year = (item as YearHeader).year
                    // Year 0 shows a string resource instead of a number; any other year, such as
                    // 2022, shows as "2022".
                    header.title.text = if (year == 0) StringResources.getString(2131755184) else year.toString()
                } else {
                    if (item !is City) {
                        throw ExhaustiveError()
                    }
                    val row = holder as ItemViewHolder
                    val item = item.value
                    // data holds the selected region id. While it is null, only a city whose
                    // regionId is also null counts as selected.
                    val isSelected = (item.regionId == data as String?)
                    row.itemView.isSelected = isSelected
                    row.title.text = item.name
                    // The holder's listener is this adapter, passed in onCreateViewHolder, so its
                    // items is the kind-2 label provider that formats the city's subtitle.
                    val list = row.listener
                    row.subtitle.text = (list.items as LabelProvider).invoke(item) as CharSequence
                    val resourceId = if (isSelected) 2131165441 else 2131165447
                    row.icon.setImageResource(resourceId)
                    row.itemView.setOnClickListener(TaggedClickListener(3, list, item))
                }
            }
        }
    }

    /** kind 1: the trail list shown. */
    val dataset get() = items

    /** kind 1: a row's tap on the trail (held in [rows], which ActionClickListener calls). */
    var onItemClick: Any?
        get() = rows
        set(value) { rows = value }

    /** kind 1: a tap on the row's map card (held in [data]). */
    var onItemLongClick: Any?
        get() = data
        set(value) { data = value }

    /** kind 1: shows [trails] after those already listed. */
    fun addTrails(trails: List<Trail>) {
        @Suppress("UNCHECKED_CAST")
        val list = items as ArrayList<Trail>
        // Example: with 5 trails listed and 3 added, rows 5 to 7 are announced as inserted. An
        // empty list announces nothing.
        val start = list.size
        list.addAll(trails)
        notifyItemRangeInserted(start, trails.size)
    }
}
