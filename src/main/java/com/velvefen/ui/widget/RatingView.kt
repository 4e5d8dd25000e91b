/*
 * Builds five star ImageViews in init, giving each a ClickDispatcher with its 0-based index, kind
 * 3 and this view. setRating sets each star's alpha by index, then reports the rating to the
 * listener as a Float.
 */
package com.velvefen.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import app.map.search.ClickDispatcher
import com.velvefen.hikely.R

/** A row of five stars: a tap on star n sets the rating to n, and the listener is told each new rating. */
class RatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var listener: ((Float) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        for (i in 0 until STARS) {
            addView(ImageView(context).apply {
                setImageResource(R.drawable.star_trail)
                setOnClickListener(ClickDispatcher(i, 3, this@RatingView))
            })
        }
        // Runs before any listener can be set, so the initial all-dim state is reported to no one.
        setRating(0)
    }

    fun setOnRatingChangeListener(listener: (Float) -> Unit) {
        this.listener = listener
    }

    /** Lights the first [rating] stars and dims the others. */
    fun setRating(rating: Int) {
        // Indices start at 0, so rating 3 lights stars 0 to 2 and dims 3 and 4 to 0.3; 0 or less
        // dims all, 5 or more lights all.
        for (i in 0 until childCount) getChildAt(i).alpha = if (i < rating) 1f else 0.3f
        // Reports on every call, even when the rating has not changed.
        listener?.invoke(rating.toFloat())
    }

    companion object {
        /** No display flags set (the stars are drawn plain). */
        const val DEFAULT_FLAGS = 0
        const val STARS = 5
    }
}
