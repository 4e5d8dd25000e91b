/*
 * Handles taps from the overlay track list sheet, with the branch chosen by a fixed id. Id 0
 * toggles an item's overlay selection and warns when the limit is reached. Id 1 opens a selected
 * non-navigation item as a shared area, asking first if a navigation trail is already loaded. Any
 * other id builds and shows a color-picker dialog for the item. Every branch casts the single
 * argument to OverlayTrailItem and returns Unit.
 */
package app.trail2

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.boundary.OverlayManager
import app.boundary.OverlayTrailItem
import app.boundary.SelectionResult
import app.geo.AlertBuilder
import app.res.StringResources
import app.trail.DispatchClickListener
import app.update.DialogClickAction
import com.bumptech.glide.e_2

/**
 * owner supplies the Context for every dialog and is dismissed after a direct shared-area open. id
 * never changes, so the sheet creates a separate instance for each callback it wires.
 */
class ItemClickHandler(private val owner: OverlayTrackListSheet, private val id: Int) : Function1<Any?, Any?> {
    override operator fun invoke(p1: Any?): Any? {
        when (this.id) {
            0 -> {
                val item = p1 as OverlayTrailItem
                // Only the MAX_REACHED outcome produces UI here; every other result of the toggle
                // passes silently.
                when (OverlayManager.toggleSelection(item.key)) {
                    SelectionResult.MAX_REACHED -> {
                        AlertBuilder(owner.requireContext()).apply {
                            setTitleId(R.string.map_overlay_limit_title)
                            setMessageId(R.string.map_overlay_limit_msg)
                            // A null listener leaves the button to simply close the limit dialog.
                            setPositiveButtonId(R.string.got_it, null)
                            show()
                        }
                    }
                    else -> {}
                }
            }
            1 -> {
                val item = p1 as OverlayTrailItem
                // 선택된 일반 항목만 처리; 내비게이션 경로가 있으면 먼저 확인을 받는다
                if (!item.isNavigationTrail && item.isSelectedAsOverlay) {
                    // This checks every loaded overlay item, not just the tapped one. A confirmed
                    // replace goes to DialogClickAction with code 5, together with the item and
                    // the sheet.
                    if (OverlayManager.items.value.any { it.isNavigationTrail }) {
                        val builder = AlertBuilder(owner.requireContext())
                        builder.setTitleId(R.string.map_shared_replace_title)
                        builder.setMessageId(R.string.map_shared_replace_msg)
                        builder.setPositiveButtonId(R.string.map_shared_open, DialogClickAction(5, item, owner))
                        builder.setNegativeButtonId(R.string.cancel, null)
                        builder.show()
                    } else {
                        // There is no navigation trail to replace, so the area opens at once and
                        // the sheet closes.
                        OverlayManager.openSharedArea(item.key)
                        owner.dismiss()
                    }
                }
            }
            else -> {
                val item = p1 as OverlayTrailItem
                // Nine hex/label pairs. The hex string is both the swatch color and the value
                // compared to item.colorHex with case-sensitive String equality. So a stored
                // "#ff9800" would not mark the "#FF9800" swatch as current.
                val colors = listOf(
                    Pair("#FF9800", StringResources.get(R.string.color_orange)),
                    Pair("#4CAF50", StringResources.get(R.string.color_green)),
                    Pair("#9C27B0", StringResources.get(R.string.color_purple)),
                    Pair("#FFC107", StringResources.get(2131755377)),
                    Pair("#00BCD4", StringResources.get(R.string.color_cyan)),
                    Pair("#E91E63", StringResources.get(R.string.color_pink)),
                    Pair("#3F51B5", StringResources.get(R.string.color_indigo)),
                    Pair("#F44336", StringResources.get(R.string.color_red)),
                    Pair("#607D8B", StringResources.get(2131755376))
                )
                val gridLayout = GridLayout(owner.requireContext())
                // With three columns, the nine swatches fill three rows.
                gridLayout.columnCount = 3
                gridLayout.setPadding(e_2.f(18, owner), e_2.f(8, owner), e_2.f(18, owner), e_2.f(4, owner))

                // The dialog is created but not shown yet, so each cell's click listener can hold
                // this same instance. The grid is filled afterwards, and the dialog is shown at
                // the end.
                val dlg = AlertBuilder(owner.requireContext()).apply {
                    setTitleId(R.string.change_color)
                    setView(gridLayout)
                    setNegativeButtonId(R.string.cancel, null)
                }.create()

                colors.forEach { (hex, label) ->
                    val cell = LinearLayout(owner.requireContext()).apply {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.CENTER
                        isClickable = true
                        isFocusable = true
                        setPadding(e_2.f(6, owner), e_2.f(8, owner), e_2.f(6, owner), e_2.f(8, owner))

                        // The item's current color gets a light tinted background; all other cells
                        // stay transparent.
                        val isSelected = hex == item.colorHex
                        background = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            cornerRadius = e_2.f(8, owner).toFloat()
                            setColor(if (isSelected) Color.parseColor("#EEF4FF") else Color.TRANSPARENT)
                        }

                        // Each cell's listener is given the item, this swatch's hex and the
                        // dialog.
                        setOnClickListener(DispatchClickListener(item, hex, dlg, 1))
                    }
                    val isSelected2 = hex == item.colorHex
                    // 색상 원
                    val circle = View(owner.requireContext()).apply {
                        background = GradientDrawable().apply {
                            shape = GradientDrawable.OVAL
                            setColor(Color.parseColor(hex))
                            // The current color gets a thick black ring, width 3 against 1; the
                            // others get a thin white one.
                            setStroke(e_2.f(if (isSelected2) 3 else 1, owner),
                                if (isSelected2) Color.BLACK else Color.WHITE)
                        }
                    }
                    cell.addView(circle, LinearLayout.LayoutParams(
                        e_2.f(34, owner), e_2.f(34, owner)))
                    // 색상 이름
                    val tv = TextView(owner.requireContext()).apply {
                        text = label
                        textSize = 12f
                        setTextColor(Color.DKGRAY)
                        gravity = Gravity.CENTER
                        maxLines = 1
                    }
                    cell.addView(tv, LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = e_2.f(6, owner) })

                    val cellParams = GridLayout.LayoutParams().apply {
                        // A width of 0 with column weight 1f makes the three columns split the
                        // grid width equally.
                        width = 0
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                        setMargins(e_2.f(4, owner), e_2.f(4, owner),
                            e_2.f(4, owner), e_2.f(4, owner))
                    }
                    gridLayout.addView(cell, cellParams)
                }
                // The dialog is shown only after all nine cells are in the grid.
                dlg.show()
            }
        }
        // Returning Unit satisfies the Function1<Any?, Any?> contract.
        return Unit
    }
}
