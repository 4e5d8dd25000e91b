/*
 * Row item holding a Trail and whether it is shown indented.
 */
package app.trail2

import app.model.Trail

data class TrailRow(
    val trail: Trail,
    val indented: Boolean,
) : RowItem()
