/*
 * Adapts a server reply into a (success, text) callback. Only msg is read and encryptStr is
 * ignored. With kind 0, failures are logged and a success reports the reply message. With other
 * kinds, a success reports an empty string and a failure reports a code-and-message text.
 */
package app.boundary

import app.res.StringResources
import app.map2.LogLevel
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.velvefen.hikely.R

class ResultAdapter(private val callback: (Boolean, String) -> Unit, private val kind: Int) : (Any?, Any?) -> Unit {
    override fun invoke(encryptStr: Any?, msg: Any?) {
        msg as String
        when (kind) {
            0 -> {
                val result = c_2.M(msg)
                val cb = callback
                // A null result and a non-200 code share one path; only a non-null result can
                // supply its own message.
                if (result == null || result.retCode != 200) {
                    val error = if (result != null) result.message
                    else StringResources.getString(R.string.network_return_error)
                    d_2.J(LogLevel.Error, error)
                    // The caller gets an empty string on failure, and the error text only reaches
                    // the log.
                    cb.invoke(false, "")

                } else cb.invoke(true, result.message)
            }
            else -> {
                val result = c_2.M(msg)
                val cb = callback
                // For example, retCode 404 with message "x" yields (false, "failed, code=404, x").
                if (result == null) cb.invoke(false, "Parse failed") else if (result.retCode == 200) {
                    cb.invoke(true, "")
                } else cb.invoke(
                    false, "failed, code=" + result.retCode + ", " + result.message
                )
            }
        }
    }

}
