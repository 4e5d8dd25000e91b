package app.trail2

/** A row of the trails dialog's list: a trail list ([ListRow]) or a trail ([TrailRow]). */
sealed class RowItem
