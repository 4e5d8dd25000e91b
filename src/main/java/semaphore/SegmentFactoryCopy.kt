package semaphore

/** Creates the segment that follows [prev]. */
internal class SegmentFactoryCopy : (Long, UpgradeCallback?) -> UpgradeCallback {

    /**
     * Same construction as SegmentFactory: id, link to prev, and 0 as the last argument.
     */
    override fun invoke(id: Long, prev: UpgradeCallback?) = UpgradeCallback(id, prev, 0)

    companion object {

        @JvmField
        val FACTORY = SegmentFactoryCopy()
    }
}
