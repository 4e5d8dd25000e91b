/*
 * The fragment is cast to the page type that its kind expects, so pairing a kind with the other
 * page throws ClassCastException.
 */
package app.trail

/**
 * Kind 0: the photo viewer over a trail's detail page closed, so the detail sheet opens again.
 * Kind 1: a tap on a track's map away from the photos clears the selected photo.
 */
class PhotoViewerCallback(private val fragment: Any, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Kind 0 needs the detail page's view to exist.
            0 -> ((fragment as TrailDetailFragment).binding as databinding.TrailDetailBinding).detailSheet.expand()
            else -> (fragment as TrackDetailFragment).binding!!.trackMap.setSelectedPhotoPoint(null)
        }
    }
}
