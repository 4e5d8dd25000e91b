/*
 * Lists the fixed tags with their titles; all builds a new list on every read and looks the titles
 * up then, so they follow the current string resources.
 */
package app.model

import app.res.StringResources
import com.velvefen.hikely.R

/** A kind of trail a user likes (the home page's tags); the user's FavTypes keep their ids. */
data class UserTag(val id: String, val title: String) {
    /** A tag chip shows its title. */
    override fun toString() = title

    companion object {
        val all: List<UserTag>
            get() = listOf(
                "family" to R.string.tag_family, "forest" to R.string.tag_forest, "lake" to R.string.tag_lake,
                "grassland" to R.string.tag_grassland, "waterfall" to R.string.tag_waterfall,
                "view" to R.string.tag_view, "climb" to R.string.tag_climb,
            ).map { UserTag(it.first, StringResources.getString(it.second)) }
    }
}
