/*
 * Immutable snapshot of a live-tracking share session and its upload progress. Callers replace it
 * with copy() rather than changing fields, as UploadResponseHandler does after each batch reply.
 */
package app.boundary

import java.util.Date

data class LiveTrackState(
        @JvmField
        val isActive: Boolean = false,
        val sessionId: String? = null,
        val shareUrl: String? = null,
        val viewerCount: Int = 0,
        val isStarting: Boolean = false,
        val pendingCount: Int = 0,
        val uploadStatus: UploadStatus = UploadStatus.IDLE,
        val lastUploadTime: Date? = null,
        val lastBatchSize: Int = 0,
        val totalUploadedCount: Int = 0,
        val consecutiveFailCount: Int = 0
)
