package app.boundary

/** One offline-map download's state: its region, fraction done (0..1), status and byte counts. */
data class DownloadProgress(
    val downloadId: String,
    val progress: Double,
    val status: DownloadStatus,
    val completedBytes: Long,
    val totalBytes: Long,
) {
    /** The downloading region: the download is named by its region id. */
    val regionId: String get() = downloadId
}
