package app.boundary

/** Where the offline map download of a trail stands. */
enum class DownloadStatus { NotDetermined, Downloading, Downloaded, DownloadFailed }
