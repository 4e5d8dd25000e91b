/*
 * Chips are kept in tagViews in insertion order, and the chosen tags are kept in selectedTags.
 * setTags rebuilds the chips, and setSelectedTags restyles the existing ones. Both go through
 * updateTagStyle, which reads selectedTags. Each chip's click goes to a DispatchClickListener
 * given this view, the tag and the chip (kind 2). setTags leaves selectedTags as it is, so tags
 * chosen earlier still colour the new chips.
 */
package com.velvefen.ui.widget

import adapter.TagChipView
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import app.trail.DispatchClickListener
import com.bumptech.glide.e_2
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout

/**
 * Wrapping rows of tag chips the user selects from. A click runs DispatchClickListener's tag case,
 * which keeps [selectedTags] within [maxSelectionCount] and calls the listeners.
 */
class TagView<T : Any> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FlexboxLayout(context, attrs) {
    var readOnly = false
    var multipleSelection = true
    var maxSelectionCount = Int.MAX_VALUE
    /**
     * Matching uses the tags' equals, and duplicates passed to setSelectedTags are kept as given.
     */
    val selectedTags = mutableListOf<T>()
    /**
     * Keyed by tag, so equal tags in setTags leave only the last chip in the map, although every
     * chip is still added to the layout.
     */
    val tagViews = LinkedHashMap<T, TextView>()
    var tagClickListener: ((T, Boolean) -> Any?)? = null
    var selectionListener: ((List<T>) -> Any?)? = null

    init {
        flexWrap = FlexWrap.WRAP
    }

    /** One chip per tag, labelled with the tag's text. */
    fun setTags(tags: List<T>) {
        removeAllViews()
        tagViews.clear()
        for (tag in tags) {
            val chip = TagChipView(context).apply {
                text = tag.toString()
                setPadding(e_2.k(12), e_2.k(6), e_2.k(12), e_2.k(6))
            }
            chip.setOnClickListener(DispatchClickListener(this, tag, chip, 2))
            tagViews[tag] = chip
            updateTagStyle(tag, chip)
            addView(chip)
        }
    }

    fun setSelectedTags(tags: Collection<T>) {
        // Applies no maxSelectionCount limit and calls no listener; only the chip styles change.
        selectedTags.clear()
        selectedTags.addAll(tags)
        tagViews.forEach { (tag, chip) -> updateTagStyle(tag, chip) }
    }

    fun setOnTagClickListener(listener: (T, Boolean) -> Any?) {
        tagClickListener = listener
    }

    fun updateTagStyle(tag: T, view: TextView) {
        val selected = tag in selectedTags
        view.isSelected = selected
        // Two fixed colours mark selected and unselected chips, and the text switches between
        // white and dark grey to match.
        view.setBackgroundColor(if (selected) Color.parseColor("#FF4CAF50") else Color.parseColor("#FFE0E0E0"))
        view.setTextColor(if (selected) Color.WHITE else Color.DKGRAY)
    }
}
