package semaphore

/** Creates the segment that follows [prev]. */
internal class SegmentFactory : (Long, UpgradeCallback?) -> UpgradeCallback {

    /**
     * Each new segment starts at the given id, linked to prev, with 0 as its last argument.
     */
    override fun invoke(id: Long, prev: UpgradeCallback?) = UpgradeCallback(id, prev, 0)

    companion object {

        @JvmField
        val FACTORY = SegmentFactory()
    }
}
