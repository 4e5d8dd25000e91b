package app.map.search

/** A row of the address search list: a found place or a past query. */
internal sealed interface LocationListener2
