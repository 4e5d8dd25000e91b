/*
 * Reads retCode from the value that c_2.M returns for the second argument. A code of 200 posts the
 * save-success message, 404 calls editor.postRetry, and anything else, including a null result,
 * posts an error message; both posted outcomes run on the main looper.
 */
package app.trail

import android.os.Handler
import android.os.Looper
import app.res.StringResources

/**
 * 统一的上传响应处理器
 */
class UploadResponseHandler(
    private val editor: TrailEditFragment,
    private val title: String,
    private val description: String,
    private val category: String,
    private val errorMessage: String,
    private val trailType: Int
) : (Any?, Any?) -> Any {

    override fun invoke(p1: Any?, p2: Any?): Any {
        p1 as String
        val plainStr = p2 as String
        val b = com.bumptech.glide.c_2.M(plainStr)
        val c = b?.retCode
        
        when {
            c == 200 -> { // 保存成功
                val message = StringResources.getString(R.string.trailSaveSuccessToast)
                Handler(Looper.getMainLooper()).post {
                    editor.handleUploadSuccess(message)
                }
            }
            c == 404 -> { // 接口不存在，尝试重试
                // Passes false as the last argument, where RetryUploadCallback passes true.
                editor.postRetry(title, description, category, errorMessage, trailType, false)
            }
            else -> { // 其他错误
                // The captured errorMessage is used unless the response has a non-empty message.
                // For example, retCode 500 with an empty message keeps errorMessage.
                var finalErrorMessage = errorMessage
                b?.let {
                    if (it.message.isNotEmpty()) {
                        finalErrorMessage = it.message
                    }
                }
                Handler(Looper.getMainLooper()).post {
                    editor.handleUploadError(finalErrorMessage)
                }
            }
        }
        return Unit
    }
}
