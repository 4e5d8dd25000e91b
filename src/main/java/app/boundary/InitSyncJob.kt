/*
 * Suspends while collecting every value of DebugSettings.red into RedFlagCollector.
 */
package app.boundary

import app.debug.DebugSettings

internal class InitSyncJob {
    suspend fun run() {
        // 同步数据
        DebugSettings.red.collect(RedFlagCollector)
    }
}
