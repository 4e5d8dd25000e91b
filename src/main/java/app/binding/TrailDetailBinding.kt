package app.binding

/** The trail detail page's views. */
typealias TrailDetailBinding = databinding.TrailDetailBinding
