package app.trail

import androidx.lifecycle.viewModelScope
import app.callbacks.BiCallback
import app.json.DebugSettings
import app.model.DetailResponse
import app.model.FootprintPageData
import app.model.VisitedCity
import kotlinx.coroutines.launch

/**
 * The constructor kind picks the role: zero parses the footprint page response, and any other
 * value acts as a comparator for indexed visited cities.
 */
internal class CitiesResponseHandler(
    private val owner: FootprintViewModel,
    private val kind: Int
) : BiCallback {
    override operator fun invoke(first: Any?, second: Any?): Any {
        when (kind) {
            0 -> {
                val content = first as String
                second as Boolean
                // Malformed JSON becomes null and then follows the same load-failed path as a
                // non-200 code.
                val detail = runCatching {
                    DebugSettings.json.decodeFromString(
                        DetailResponse.serializer(FootprintPageData.serializer()), content
                    )
                }.getOrNull()
                val fragment = owner
                if (detail != null && detail.retCode == 200 && detail.detail != null) {
                    val page = detail.detail
                    val cities = FootprintViewModel.filterByDate(fragment, page.visitedCities)
                    val countries = FootprintViewModel.filterByDate(fragment, page.visitedCountries)
                    // Boundary packages are stored before boundary loading is launched, because
                    // that loading reads them.
                    fragment.primaryPackages = page.cityBoundaryPackages
                    fragment.secondaryPackages = page.countryBoundaryPackages
                    // Year sections are grouped from whichever list matches the current scope,
                    // with CITY as the default when no state exists yet.
                    val scope = fragment.mutableState.value?.selectedScope ?: ScopeType.CITY
                    // When state is null the copy also yields null, so nothing is set.
                    fragment.mutableState.value = fragment.mutableState.value?.copy(
                        cities = cities,
                        countries = countries,
                        yearSections = FootprintViewModel.groupByYear(if (scope == ScopeType.CITY) cities else countries)
                    )
                    fragment.viewModelScope.launch {
                        fragment.loadBoundaryFeatures()
                    }
                    return Unit
                }
                fragment.mutableState.value = fragment.mutableState.value?.copy(mapState = MapState.LOAD_FAILED)
                return Unit
            }

            else -> {
                // Newest first; entries without a date go after dated ones, ties keep their original order
                val left = first as IndexedValue<*>
                val right = second as IndexedValue<*>
                val regionA = FootprintViewModel.parseInstant((left.value as VisitedCity).firstLitAt)
                val regionB = FootprintViewModel.parseInstant((right.value as VisitedCity).firstLitAt)
                // Comparing B to A gives descending order, so the newest date comes first. For
                // example, dates 2 and 5 sort as 5 then 2, and two equal dates fall through to the
                // index comparison.
                return when {
                    regionA != null && regionB != null && regionA != regionB -> compareValues(
                        regionB,
                        regionA
                    )

                    regionA != null && regionB == null -> -1
                    regionA == null && regionB != null -> 1
                    else -> compareValues(left.index, right.index)
                }
            }
        }
    }
}
