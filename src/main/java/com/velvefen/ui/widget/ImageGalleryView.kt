/*
 * The pager's adapter and page callback (ContentAdapter, and CallbackDispatcher with kind 3) are
 * both handed this view. setImageUrls replaces the list, notifies the adapter, rebuilds one dot
 * per image and resets to page 0. Auto-scroll ticks run through a main-looper handler and repost
 * themselves, and stopAutoScroll removes any pending tick.
 */
package com.velvefen.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import app.callbacks.BooleanCallback
import app.fragment.CallbackDispatcher
import app.trail.ContentAdapter
import com.bumptech.glide.e_2

/**
 * A paged image gallery: one page per entry of [imageUrls] (ContentAdapter, mode 2) with a row of
 * dots under it marking the current page. While [autoPlay] is on, [autoScrollRunnable] moves to the
 * next page every [autoPlayInterval] ms, wrapping after the last.
 */
class ImageGalleryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Replaced in place by setImageUrls, so the same list object stays in use and itemCount always
     * follows it.
     */
    val imageUrls = ArrayList<String>()

    /** Told (url, position) when an image is tapped. */
    @JvmField
    var imageClickListener: BooleanCallback? = null

    /** Told the position of each newly selected page, after the dots are updated. */
    var pageChangeListener: ((Int) -> Unit)? = null

    @JvmField
    var autoPlay = true

    @JvmField
    var autoPlayInterval = 4000L

    /**
     * Bound to the main looper, so every auto-scroll tick runs on the UI thread where the pager
     * may be changed.
     */
    @JvmField
    val autoScrollHandler = Handler(Looper.getMainLooper())

    private val pager = ViewPager2(context)
    private val dots = LinearLayout(context)

    @JvmField
    val autoScrollRunnable: Runnable = object : Runnable {
        override fun run() {
            // Returns without reposting, so turning autoPlay off, or having one image or none,
            // ends the chain until the runnable is posted again.
            if (!autoPlay || itemCount <= 1) return
            // Modulo wraps after the last page: with 3 images, page 2 moves to (2 + 1) % 3 = 0,
            // with the scroll animated.
            pager.setCurrentItem((pager.currentItem + 1) % itemCount, true)
            // Reposts itself, so a single post keeps it ticking. The interval is read on each
            // tick, so a change applies from the next one.
            autoScrollHandler.postDelayed(this, autoPlayInterval)
        }
    }

    /**
     * Computed on each read, never stored, so it cannot fall out of step with imageUrls.
     */
    val itemCount: Int get() = imageUrls.size

    init {
        pager.adapter = ContentAdapter(this)
        pager.registerOnPageChangeCallback(CallbackDispatcher(3, this))
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        dots.orientation = LinearLayout.HORIZONTAL
        addView(dots, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply {
            bottomMargin = e_2.k(10)
        })
    }

    fun setOnImageClickListener(listener: BooleanCallback?) {
        imageClickListener = listener
    }

    /** Shows [urls] from the first page; one image shows no dots. */
    fun setImageUrls(urls: List<String>) {
        imageUrls.clear()
        imageUrls.addAll(urls)
        // The adapter is told only after the list holds the new entries.
        pager.adapter?.notifyDataSetChanged()
        dots.removeAllViews()
        // A single image adds no dots, so updateDotSelection below then loops over no children.
        if (urls.size > 1) {
            repeat(urls.size) {
                val dot = View(context)
                dot.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(Color.WHITE) }
                dots.addView(dot, LinearLayout.LayoutParams(e_2.k(6), e_2.k(6)).apply { marginStart = e_2.k(3); marginEnd = e_2.k(3) })
            }
        }
        // Jumps without animation, then marks the first dot directly.
        pager.setCurrentItem(0, false)
        updateDotSelection(0)
    }

    /** The dot of [position] is drawn opaque, the others faded. */
    fun updateDotSelection(position: Int) {
        for (i in 0 until dots.childCount) {
            // A position outside the dot range, such as -1, leaves every dot faded at 0.4.
            dots.getChildAt(i).alpha = if (i == position) 1f else 0.4f
        }
    }

    fun stopAutoScroll() {
        // Cancels only pending posts of this runnable; autoPlay keeps its value.
        autoScrollHandler.removeCallbacks(autoScrollRunnable)
    }
}
