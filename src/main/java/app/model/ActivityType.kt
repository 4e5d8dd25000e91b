/*
 * Describes one kind of activity by numeric id, icon resource, string sid and title. It derives a
 * routing profile and a speed from the sid alone, and equality covers all four constructor fields.
 */
package app.model

class ActivityType(val typeId: Int, val iconRes: Int, val sid: String, val title: String) {
    /**
     * True for exactly three sids; "mountbiking" shares the cycling profile below but returns
     * false here.
     */
    fun isWheeled(): Boolean = sid == "selfdriving" || sid == "offroaddriving" || sid == "roadbiking"

    val profile: String get() = when (sid) {
        "selfdriving", "offroaddriving" -> "driving-traffic"
        "roadbiking", "mountbiking" -> "cycling"
        else -> "walking"
    }

    /**
     * Any sid not listed, for example "walking" or an unknown one, falls through to 1.2.
     */
    val speed: Double get() = when (sid) {
        "selfdriving", "offroaddriving" -> 8.0
        "roadbiking" -> 4.5
        "mountbiking" -> 3.0
        "running" -> 2.5
        else -> 1.2
    }

    override fun toString(): String = "ActivityType(id=$typeId, sid=$sid, title=$title, iconRes=$iconRes)"

    override fun hashCode(): Int {
        // Hashes the same four fields that equals compares, so equal instances get equal hashes.
        return (((typeId * 31 + sid.hashCode()) * 31 + title.hashCode()) * 31) + iconRes
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is ActivityType && typeId == other.typeId && sid == other.sid && title == other.title && iconRes == other.iconRes)
    }
}
