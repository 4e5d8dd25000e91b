package app.io

import android.content.Context
import app.location2.CronetHttpStack
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.module.GlideModule
import java.io.InputStream

/**
 * The app's image stack, named in the manifest's meta-data: Glide's URL loads go through
 * [SwitchModelLoader] (kind 0) and its [HttpDataFetcher], over Cronet once the provider installed
 * for this stack (CronetCallbackHandler kind 0) has built its engine, else over OkHttp.
 */
class HttpGlideModule : GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) {}

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        CronetHttpStack.installCronetProviderIfAvailable(context, 0)
        val urls = ModelCache<GlideUrl, GlideUrl>(500)
        registry.replace(GlideUrl::class.java, InputStream::class.java, object : ModelLoaderFactory<GlideUrl, InputStream> {
            @Suppress("UNCHECKED_CAST")
            override fun build(multiFactory: MultiModelLoaderFactory) = SwitchModelLoader(0, urls) as ModelLoader<GlideUrl, InputStream>

            override fun teardown() {}
        })
    }
}
