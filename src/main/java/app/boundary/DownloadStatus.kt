package app.boundary

/** Where a trail's offline map download stands (DownloadState's values). */
typealias DownloadStatus = DownloadState
