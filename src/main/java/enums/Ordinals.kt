package enums

/** Enum constants stored as 1-based numbers (1 = the first constant). */
object Ordinals {
    /** The constant's position from 0, as a `when` over the enum's ordinals takes it. */
    @JvmStatic
    fun ordinalOf(value: Int): Int = value - 1
}
