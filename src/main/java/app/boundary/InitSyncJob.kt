package app.boundary

import app.settings.DebugSettings

internal class InitSyncJob {
    suspend fun run() {
        // 同步数据
        DebugSettings.red.collect(RedFlagCollector)
    }
}
