package app.model

import com.bumptech.glide.e_2
import com.velvefen.hikely.R

/** The tags a trail can carry; the form offers them and keeps only these. */
object TrailDefaults {
    /** Every known tag, in the order the form shows them. */
    val defaultTags: List<String>
        get() = e_2.m().resources.getStringArray(R.array.trail_tags).toList()

    /** The stored tags the form can show; unknown ones are left out. */
    @JvmStatic
    fun toDisplayTags(stored: List<String>): List<String> = stored.filter { it in defaultTags }

    /** The picked tags to store: known ones only, each once, in the order of [defaultTags]. */
    @JvmStatic
    fun toStoredTags(selected: List<String>): List<String> = defaultTags.filter { it in selected }
}
