package layout

/** Finds a view by id among a root's descendants, or null (ViewBindings.findChildViewById). */
typealias ViewFinder = androidx.viewbinding.ViewBindings
