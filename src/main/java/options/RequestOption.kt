/*
 * One Glide option keyed by this string; a load that never sets it reads false.
 */
package options

import com.bumptech.glide.load.Option

/** The Glide option that the full-screen photo loads set, keeping their images apart from the thumbnails' in Glide's caches. */
object RequestOption {
    @JvmField
    val ENABLED: Option<Boolean> = Option.memory("options.RequestOption.ENABLED", false)
}
