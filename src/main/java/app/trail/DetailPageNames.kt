package app.trail

/** The detail page's clicks (copy id, 3D, laps, primary action, more menu, owner actions). */
typealias DetailClickListener = ClickHandler2

/** The detail page's results: offline-region state, edit/save results, photo taps. */
typealias DetailCallback = EventCallback

/** The detail page's delayed work (the rating prompt). */
typealias DetailRunnable = RatingDialogRunnable

/** The more menu's actions. */
typealias MenuAction = NavigationAction

/** A photo marker's button on the detail page. */
typealias PhotoNavigateListener = DispatchClickListener

/** The elevation chart's distance labels. */
typealias LabelFormatter = AxisFormatter

/** Uploads the photos picked for a trail (kind 2). */
typealias TrailDetailAction = PhotoUploadCallback2

/** The reply of a trail's remote deletion. */
typealias ErrorCallback = EventCallback

/** The search page, under the name its filter callback uses. */
typealias HistoryFragment = SearchFragment

/** The offline map state of the trail's region as the page opens: downloaded or not, and its size. */
typealias ProgressRunnable = DownloadSizeUpdater
