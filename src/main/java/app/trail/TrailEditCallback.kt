/*
 * Runs one trail-editor reaction chosen by action. 0 and any value outside 1–3 pass an upload's
 * error or success message to the editor on the main thread; 1 and 2 store a rating or scenery
 * choice; 3 ends a failed update by clearing pendingSave, hiding the overlay and reporting the
 * message.
 */
package app.trail

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import app.binding.TrailEditBinding
import app.map2.LogLevel
import com.bumptech.glide.d_2

/**
 * 轨迹编辑回调
 */
class TrailEditCallback(
    private val editor: TrailEditFragment,
    private val action: Int
) : (Any?) -> Any {

    override fun invoke(p1: Any?): Any {
        when (action) {
            0 -> { // 上传失败
                val errorMessage = p1 as String
                // Posting to the main looper lets this callback be called from any thread.
                Handler(Looper.getMainLooper()).post {
                    editor.handleUploadError(errorMessage)
                }
            }
            1 -> {
                val rating = p1 as Int
                editor.rating = rating
            }
            2 -> {
                val scenery = p1 as Int
                editor.scenery = scenery
            }
            3 -> {
                val errorMessage = p1 as String
                // Resetting the flag lets the next publish tap through the pendingSave check in
                // TrailActionClickListener.
                editor.pendingSave = false
                ((editor.binding!! as TrailEditBinding).loadingOverlay.layout as LinearLayout).visibility = View.GONE
                d_2.H(LogLevel.Error, errorMessage)
            }
            else -> { // 上传成功
                val message = p1 as String
                Handler(Looper.getMainLooper()).post {
                    editor.handleUploadSuccess(message)
                }
            }
        }
        return Unit
    }
}
