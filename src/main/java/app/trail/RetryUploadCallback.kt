/*
 * Sends an upload again through editor.postRetry with the captured form values and a final flag of
 * true; the argument must be a String, but its value is ignored.
 */
package app.trail

/**
 * 重试上传处理器
 */
class RetryUploadCallback(
    private val editor: TrailEditFragment,
    private val title: String,
    private val description: String,
    private val category: String,
    private val errorMessage: String,
    private val trailType: Int
) : (Any?) -> Any {

    override fun invoke(p1: Any?): Any {
        p1 as String
        editor.postRetry(title, description, category, errorMessage, trailType, true)
        return Unit
    }
}
