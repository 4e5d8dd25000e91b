package app.boundary

/** One offline-map download's state: its region, fraction done (0..1), status and byte counts. */
data class DownloadProgress(
    val regionId: String,
    val progress: Double,
    val status: DownloadStatus,
    val completedBytes: Long,
    val totalBytes: Long,
)
