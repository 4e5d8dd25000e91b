package app.gpx

import android.view.View
import cards.ViewBindingCards
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation

/**
 * Click on a trail pin of the Map tab: the trail's pin turns red and its card replaces the
 * map buttons; the card's tag holds the trail that a tap on the card opens.
 */
class MapClickHandler(val mode: Int, val owner: MyLocationFragment) : OnPointAnnotationClickListener {
    override fun onAnnotationClick(annotation: PointAnnotation): Boolean {
        val trail = owner.trailPointAnnotations[annotation.id] ?: return false
        val binding = owner.binding ?: return false
        owner.selectedTitle = trail.title
        owner.updatePlanningView(owner.allTrails)
        val cards = binding.tagHolder as ViewBindingCards
        cards.card.tag = trail
        cards.title.text = trail.title
        binding.rowLayout.visibility = View.GONE
        binding.itemContainer.visibility = View.VISIBLE
        return true
    }
}
