/*
 * Region entry whose localizedName picks a name from the current locale.
 */
package app.model

import com.bumptech.glide.e_2

data class RegionCountry(val co: Int, val name: String, val nameEn: String) {
    val code: Int get() = co

    val localizedName: String get() {
        val context = e_2.m()
        val locale = context.resources.configuration.locales[0]
        // English selects nameEn; every other language falls back to name.
        return if (locale.language == "en") nameEn else name
    }
}
