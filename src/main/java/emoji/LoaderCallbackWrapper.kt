/*
 * Passes the font load's success or failure on to the wrapped callback, then shuts the loading
 * executor down.
 */
package emoji

import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import java.util.concurrent.ThreadPoolExecutor

/** Hands the emoji font's load result on to [callback]; either way the loading [executor] is shut down after. */
class LoaderCallbackWrapper(
    private val callback: EmojiCompat.MetadataRepoLoaderCallback,
    private val executor: ThreadPoolExecutor
) : EmojiCompat.MetadataRepoLoaderCallback() {
    override fun onLoaded(metadataRepo: MetadataRepo) {
        // The finally block shuts the executor down even when the callback throws, and the
        // exception still propagates.
        try {
            callback.onLoaded(metadataRepo)
        } finally {
            executor.shutdown()
        }
    }

    override fun onFailed(throwable: Throwable?) {
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
