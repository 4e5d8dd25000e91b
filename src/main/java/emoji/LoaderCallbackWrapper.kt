package emoji

import androidx.emoji2.text.EmojiCompat
import java.util.concurrent.ThreadPoolExecutor

/** Tells [callback] when loading the emoji font fails; either way the loading [executor] is shut down after. */
class LoaderCallbackWrapper(
    private val callback: EmojiCompat.MetadataRepoLoaderCallback,
    private val executor: ThreadPoolExecutor
) : EmojiCompat.InitCallback() {
    override fun onInitialized() {
        executor.shutdown()
    }

    override fun onFailed(throwable: Throwable?) {
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
