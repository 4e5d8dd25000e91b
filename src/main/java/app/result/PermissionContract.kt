/*
 * Puts two activity-result flows behind one contract type. kind picks the branch in both
 * createIntent and parseResult, so the input and the result type a caller uses must match that
 * kind.
 */
package app.result

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * The activity result a page asks for, picked by [kind]: 1 opens a document of the given MIME
 * types (the result is its Uri, null when cancelled); any other kind starts the given intent (the
 * result is the [ActivityResult], e.g. the screen-capture consent).
 */
class PermissionContract(val kind: Int) : ActivityResultContract<Any?, Any?>() {
    @Suppress("UNCHECKED_CAST")
    override fun createIntent(context: Context, input: Any?): Intent = when (kind) {
        // The input must be an array of MIME types, such as arrayOf("application/pdf"). Any other
        // input throws ClassCastException.
        1 -> ActivityResultContracts.OpenDocument().createIntent(context, input as Array<String>)
        else -> input as Intent
    }

    /**
     * Any kind other than 1 wraps the raw code and data, for example RESULT_OK with the returned
     * intent.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Any? = when (kind) {
        1 -> ActivityResultContracts.OpenDocument().parseResult(resultCode, intent)
        else -> ActivityResult(resultCode, intent)
    }
}
