/*
 * Handles the feedback_list response: it clears the loading flag, parses the second argument as a
 * list of FeedbackMessage, and on retCode 200 stores sorted messages in the view model. An
 * incremental load appends only unseen IDs, and the stored last ID only ever moves upward.
 */
package app.feedback

import app.debug.DebugSettings
import app.location2.SharedPrefs
import com.velvefen.data.model.ListResponse

class FeedbackListCallback(
    private val viewModel: FeedbackViewModel,
    private val lastId: Long
) : (Any?, Any?) -> Any? {
    override fun invoke(responseStr: Any?, plainStr: Any?): Any? {
        // Cleared first, so a failed parse or an error code still ends the loading state.
        viewModel._loading.value = false
        // A non-string or malformed payload yields null, and the messages stay unchanged.
        val ret = runCatching {
            DebugSettings.json.decodeFromString(
                ListResponse.serializer(FeedbackMessage.serializer()),
                plainStr as String
            )
        }.getOrNull()

        if (ret != null && ret.retCode == 200) {
            var newMessages = ret.list.sortedBy { it.createTime }

            // 增量拉取：只追加新消息
            if (lastId != -1L) {
                val existing = viewModel._messages.value ?: emptyList()
                val existingIds = existing.map { it.id }.toSet()
                // Example: existing IDs 1,2 and received 2,3 give 1,2,3, with existing order kept
                // and new items appended.
                newMessages = existing + newMessages.filter { it.id !in existingIds }
            }

            viewModel._messages.value = newMessages

            // 记录收到的最大消息 ID
            val latestId = ret.list.maxOfOrNull { it.id }
            if (latestId != null) {
                // Only raises the stored ID: stored 10 and received max 8 leaves 10; an empty list
                // gives null and stores nothing.
                if (latestId > SharedPrefs.getLong(FeedbackViewModel.lastIdKey(), -1L)) {
                    SharedPrefs.putLong(FeedbackViewModel.lastIdKey(), latestId)
                }
            }
        }
        return Unit
    }
}
