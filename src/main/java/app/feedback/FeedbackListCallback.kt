package app.feedback

import net.ApiResponse
import serial.JsonConfig
import util.Prefs

class FeedbackListCallback(
    private val viewModel: FeedbackViewModel,
    private val lastId: Long
) : (String, String) -> Unit {
    override fun invoke(responseStr: String, plainStr: String) {
        viewModel._loading.value = false
        val ret = runCatching {
            JsonConfig.json.decodeFromString(
                ApiResponse.serializer(FeedbackMessage.serializer()),
                plainStr
            )
        }.getOrNull()

        // A parse failure or any code other than 200 leaves the current list unchanged.
        if (ret != null && ret.code == 200) {
            // Messages are ordered by creation time, so the newest sits at the bottom next to the
            // stack-from-end list.
            var newMessages = ret.data.sortedBy { it.createTime }

            // 增量拉取：只追加新消息
            if (lastId != -1L) {
                val existing = viewModel._messages.value ?: emptyList()
                val existingIds = existing.map { it.id }.toSet()
                // Duplicates are dropped by id; the new items are added after the existing ones,
                // without sorting the combined list again.
                newMessages = existing + newMessages.filter { it.id !in existingIds }
            }

            viewModel._messages.value = newMessages

            // 记录收到的最大消息 ID
            val latestId = ret.data.maxOfOrNull { it.id }
            if (latestId != null) {
                // The stored id only moves forward, so an older or repeated response cannot lower
                // it.
                if (latestId > Prefs.getLong(FeedbackViewModel.lastIdKey(), -1L)) {
                    Prefs.putLong(FeedbackViewModel.lastIdKey(), latestId)
                }
            }
        }
    }
}
