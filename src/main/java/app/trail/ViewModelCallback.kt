/*
 * Routes one callback value to the explore fragment by type. Type 0 renders the given
 * FootprintUiState. Type 1 re-renders the current state only when the map is ready and no cities
 * or countries are present. Any other type selects the region of the given VisitedCity.
 */
package app.trail

import app.model.VisitedCity

class ViewModelCallback(private val viewModel: ExploreFragment, private val callbackType: Int) :
    (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (this.callbackType) {
            0 -> {
                this.viewModel.renderState(p1 as FootprintUiState)
            }

            1 -> {
                val uiState = this.viewModel.uiState
                if (uiState.mapState == MapState.READY && uiState.cities.isEmpty() && uiState.countries.isEmpty()) {
                    this.viewModel.renderState(this.viewModel.uiState)
                }
            }

            else -> {
                p1 as VisitedCity
                this.viewModel.viewModel.selectRegion(p1.regionId, true)
            }
        }
    }
}
