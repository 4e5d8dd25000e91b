/*
 * One ModelLoader class serves four sources, selected by kind: 0 for GlideUrl over the network, 1
 * for byte arrays, 2 for data URIs, and any other value for files. dependency carries the helper
 * each kind needs and is cast without checks in buildLoadData. If kind and dependency do not
 * match, or the model has the wrong type, a ClassCastException is thrown.
 */
package app.io

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ByteArrayLoader
import com.bumptech.glide.load.model.DataUrlLoader
import com.bumptech.glide.load.model.FileLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoader.LoadData
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import java.io.File
import java.io.InputStream

class SwitchModelLoader(
    val kind: Int,
    val dependency: Any?
) : ModelLoader<Any, InputStream> {
    override fun handles(model: Any): Boolean =
        when (kind) {
            0 -> true
            1 -> true
            // Only kind 2 filters models; for example, "data:text/plain,..." is refused while
            // "data:image/png;base64,..." is accepted.
            2 -> model.toString().startsWith("data:image")
            else -> true
        }

    @Suppress("UNCHECKED_CAST")
    override fun buildLoadData(model: Any, width: Int, height: Int, options: Options): LoadData<InputStream>? =
        when (kind) {
            0 -> {
                var url = model as GlideUrl
                // With a null cache, the incoming url is used as given.
                val cache = dependency as ModelCache<GlideUrl, GlideUrl>?
                if (cache != null) {
                    // Look up the url in the model cache, storing it when absent
                    val cachedUrl = cache.get(url, 0, 0)
                    // The first url seen is stored as its own value, and later equal urls are
                    // replaced by that stored instance. Width and height 0 keep the key
                    // independent of the requested size.
                    if (cachedUrl == null) {
                        cache.put(url, 0, 0, url)
                    } else {
                        url = cachedUrl
                    }
                }
                // Falls back to 2500 ms when the option is absent; the fetcher uses this value for
                // both connect and read.
                val ms = options.get(HttpGlideUrlLoader.TIMEOUT) ?: 2500
                LoadData(url, HttpDataFetcher(url, ms))
            }
            // The byte array is handed directly to Glide's ByteArrayLoader with the converter from
            // dependency.
            1 -> ByteArrayLoader(dependency as ByteArrayLoader.Converter<InputStream>).buildLoadData(model as ByteArray, width, height, options)
            2 -> DataUrlLoader<Any, InputStream>(dependency as DataUrlLoader.DataDecoder<InputStream>).buildLoadData(model, width, height, options)
            else -> FileLoader(dependency as FileLoader.FileOpener<InputStream>).buildLoadData(model as File, width, height, options)
        }
}
