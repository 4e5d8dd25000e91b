package app.boundary

import app.debug.DebugSettings
import kotlinx.coroutines.delay

class TimerTickJob {
    suspend fun run() {
        while (true) {
            // 记录运动中状态
            if (TrackingController.trackingFlow.value && !TrackingController.pausedState.value) {
                TrackingController.startTime?.also {
                    // 计算总秒数
                    TrackingController.totalSeconds =
                        ((System.currentTimeMillis() - it.time) / 1000f).toInt() + TrackingController.pausedSeconds
                    // 同步数据
                    if (DebugSettings.red.value) TrackingController.totalSecondsState.value = TrackingController.totalSeconds
                }
            }
            // Loops until the coroutine is cancelled, and delay() is where cancellation is
            // checked.
            delay(1000L)
        }
    }
}
