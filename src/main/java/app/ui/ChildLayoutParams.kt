package app.ui

import androidx.recyclerview.widget.RecyclerView

/** A list child's layout parameters (margins around its decorated bounds). */
typealias ChildLayoutParams = RecyclerView.LayoutParams
