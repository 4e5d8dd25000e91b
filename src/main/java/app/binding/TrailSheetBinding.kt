package app.binding

/** The footprint map page's views as FailureLogTask(22) sizes them: the page root, the header above the sheet and the sheet's content. */
typealias TrailSheetBinding = FootprintBinding
