/*
 * Compares b against a, so true sorts before false; equal flags give 0.
 */
package sorting

import app.model.Achievement

/**
 * The badge order (kind 8): unlocked achievements first; sortedWith is stable, so the given order
 * stays within each group.
 */
class SortComparator(val kind: Int) : Comparator<Achievement> {
    override fun compare(a: Achievement, b: Achievement): Int = b.isUnlocked.compareTo(a.isUnlocked)
}
