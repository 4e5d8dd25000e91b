/*
 * Row item pairing a TrailList with its expanded and loading flags.
 */
package app.trail2

import app.model.TrailList

data class ListRow(
    val list: TrailList,
    val expanded: Boolean,
    val loading: Boolean,
) : RowItem()
