/*
 * Lets EmojiCompat load its emoji font off the calling thread: load stores the callback under the
 * lock and queues the work on a single background thread. fetchFont turns a failed or empty reply
 * from the provider into an exception, and cleanup releases both the callback and the thread.
 */
package emoji

import android.content.Context
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.EmojiCompat
import app.tasks.FailureLogTask
import java.util.concurrent.Executors

/**
 * Loads the emoji font named by [request] from the fonts provider: load() keeps the callback and
 * runs FailureLogTask(5, loader) on a background thread, which builds the emoji metadata and
 * reports it to the callback once.
 */
class FontRequestLoader(val context: Context, private val request: FontRequest) : EmojiCompat.MetadataRepoLoader {
    /**
     * Guards callback between load and cleanup.
     */
    val lock = Any()
    var callback: EmojiCompat.MetadataRepoLoaderCallback? = null
    private val executor = Executors.newSingleThreadExecutor()

    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        synchronized(lock) { callback = loaderCallback }
        executor.execute(FailureLogTask(5, this))
    }

    /** The first font the provider returns; a failed fetch throws. */
    fun fetchFont(): FontsContractCompat.FontInfo {
        // No cancellation signal is passed, so the fetch runs until the provider answers.
        val result = FontsContractCompat.fetchFonts(context, null, request)
        if (result.statusCode != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw RuntimeException("fetchFonts failed (${result.statusCode})")
        }
        return result.fonts.firstOrNull() ?: throw RuntimeException("fetchFonts failed (empty result)")
    }

    /** Drops the callback and stops the background thread after a load ends. */
    fun cleanup() {
        synchronized(lock) { callback = null }
        // Once it is shut down, the executor rejects new tasks, so load can't be used again
        // afterwards.
        executor.shutdown()
    }
}
