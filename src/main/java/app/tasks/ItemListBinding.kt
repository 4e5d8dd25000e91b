/*
 * Holds an inflated layout's views by position. The shorter constructor leaves third null for
 * layouts with two child views.
 */
package app.tasks

import android.view.View

/**
 * Views of a small inflated layout kept by position: the root, then two or three child views;
 * [kind] tells which layout they came from.
 */
class ItemListBinding(val root: View, val first: View, val second: View, val third: View?, val kind: Int) {
    constructor(root: View, first: View, second: View, kind: Int) : this(root, first, second, null, kind)
}
