/*
 * Holds the footprint screen's state in one LiveData and turns visited cities and countries into
 * map features drawn from boundary packages. load asks the backend for the footprint, and
 * loadPackages fetches and decodes every referenced package into the decoders map, moving mapState
 * through LOADING_PACKAGE and DECODING_OVERVIEW to READY, or to LIST_ONLY when no package is
 * usable. toFeatureCollections reads those decoders to build outline and label features and lists
 * the cities it could not draw. selectRegion and switchMode run background work that writes back
 * only if its serial or scope is still current, and onCleared cancels that work and closes the
 * decoders.
 */
package app.trail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.RegionBoundaryCache
import app.geo.TrbdReader
import app.location2.AppLogger
import app.location2.NetworkTasks
import app.model.BoundaryPackageDescriptor
import app.model.VisitedCity
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import dispatch.DispatchFunction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class FootprintViewModel : ViewModel() {
    internal val mutableState = MutableLiveData(FootprintUiState())
    val state: LiveData<FootprintUiState> = mutableState
    internal var primaryPackages: List<BoundaryPackageDescriptor> = emptyList()
    internal var secondaryPackages: List<BoundaryPackageDescriptor> = emptyList()
    /**
     * One open reader per package id, owned here. A reader is closed when the same id is loaded
     * again and in onCleared.
     */
    private val decoders = linkedMapOf<String, TrbdReader>()
    internal var currentRegionId: String? = null
    internal var loadGeneration = 0
    /**
     * Bumped by each selection, mode switch and onCleared. A selectRegion job publishes only if
     * this still equals the value it took.
     */
    internal var requestSerial = 0
    private var packageJob: Job? = null
    private var regionJob: Job? = null
    private var modeJob: Job? = null
    private var ready = false
    internal var lastRequestTime = 0L

    /**
     * Asks the backend for the signed-in user's visited cities and countries with their boundary
     * packages: CitiesResponseHandler 0 takes the reply, DispatchFunction 18 a failure.
     */
    fun load() {
        val user = CallbackExecutor.userInfo
        val params = mapOf("UserId" to user?.id, "OpenId" to user?.openId)
        NetworkTasks.fetchNetwork(ApiRequests.createUserRequest("get_user_footprint", params, user?.id ?: ""),
            { DispatchFunction(18, this).invoke(it) }, CitiesResponseHandler(this, 0))
    }

    internal suspend fun loadPackages() {
        val snapshot = mutableState.value
        // Both scopes are gathered so packages for cities and countries load in one pass. A null
        // state counts as empty.
        val cities = snapshot?.let { it.cities + it.countries } ?: emptyList()
        if (cities.isEmpty()) {
            mutableState.value = mutableState.value?.copy(mapState = LoadStage.READY)
            return
        }
        // Descriptors with an empty id are dropped. On a duplicate id, associateBy keeps the last
        // one, so a secondary descriptor wins over a primary.
        val packageById = (primaryPackages + secondaryPackages).filter { it.id.isNotEmpty() }
            .associateBy(BoundaryPackageDescriptor::id)
        // The sorted set removes duplicates and fixes the order, so references "b", "a", "b" fetch
        // "a" and then "b", once each.
        val ids = cities.map(VisitedCity::boundaryPackageId).filter(String::isNotEmpty).toSortedSet()
        if (ids.isEmpty()) {
            mutableState.value = mutableState.value?.copy(
                mapState = LoadStage.LIST_ONLY,
                fallbackCities = mutableState.value?.activeRegions.orEmpty()
            )
            return
        }
        mutableState.value = mutableState.value?.copy(mapState = LoadStage.LOADING_PACKAGE)
        ids.forEach { packageId ->
            val descriptor = packageById[packageId] ?: return@forEach
            try {
                val result = RegionBoundaryCache.fetchBoundary(descriptor)
                // A package that fails to decode is retried from the stale cache copy
                val reader = try {
                    withContext(Dispatchers.IO) { TrbdReader(result.file) }
                } catch (primaryFailure: Exception) {
                    AppLogger.w("Footprint", "Current boundary package cannot be decoded, trying stale cache: $packageId")
                    // With no stale copy the original failure is rethrown to the outer catch,
                    // which logs it and moves on, so one bad package does not stop the rest.
                    val fallback = RegionBoundaryCache.loadStaleBoundary(descriptor) ?: throw primaryFailure
                    withContext(Dispatchers.IO) { TrbdReader(fallback) }
                }
                decoders[packageId]?.close()
                decoders[packageId] = reader
            } catch (failure: Exception) {
                AppLogger.e("Footprint", "Unable to prepare boundary package $packageId: ${failure.message}")
            }
        }
        // decoders outlives a single call, so readers kept from an earlier load still count here
        // even if every package failed this time.
        if (decoders.isEmpty()) {
            mutableState.value = mutableState.value?.copy(
                mapState = LoadStage.LIST_ONLY,
                fallbackCities = mutableState.value?.activeRegions.orEmpty()
            )
            return
        }
        mutableState.value = mutableState.value?.copy(mapState = LoadStage.DECODING_OVERVIEW)
        // Decoding runs off the main thread, but each state write happens back in the caller's
        // context. LiveData's value setter requires the main thread, so this function must be
        // called from it.
        val overview = withContext(Dispatchers.Default) {
            toFeatureCollections(mutableState.value?.activeRegions.orEmpty(), TrbdReader.LOD_ADAPTIVE, true)
        }
        mutableState.value = mutableState.value?.copy(
            mapState = LoadStage.READY,
            overviewFeatures = overview.features,
            labelFeatures = overview.labels,
            fallbackCities = overview.missing
        )
    }

    /**
     * Keeps the input order. A city with an empty regionId, no decoder for its package, or a
     * decode that throws goes to missing instead of features.
     */
    internal fun toFeatureCollections(
        cities: List<VisitedCity>,
        lod: Int,
        includeLabels: Boolean
    ): FeatureBuildResult {
        val features = ArrayList<Feature>(cities.size)
        val labels = ArrayList<Feature>(cities.size)
        val fallback = ArrayList<VisitedCity>()
        cities.forEach { city ->
            val reader = decoders[city.boundaryPackageId]
            if (city.regionId.isEmpty() || reader == null) {
                fallback.add(city)
                return@forEach
            }
            try {
                // The requested LOD is clamped to the reader's range: with lodCount 4, a request
                // of 7 becomes 3. A reader with lodCount 0 makes coerceIn throw, which sends the
                // city to the fallback list.
                features.add(reader.feature(lod.coerceIn(0, reader.lodCount - 1), city.regionId, city.name))
                if (includeLabels) {
                    // The label sits at the centre of the region's bounding box: longitudes 10 to
                    // 20 and latitudes 30 to 40 give the point (15, 35). A region without bounds
                    // keeps its outline but gets no label.
                    val bounds = reader.region(city.regionId)?.bounds
                    val point = bounds?.let {
                        Point.fromLngLat(
                            (it.minLongitude + it.maxLongitude) / 2.0,
                            (it.minLatitude + it.maxLatitude) / 2.0
                        )
                    }
                    if (point != null) {
                        labels.add(Feature.fromGeometry(point).apply {
                            addStringProperty("regionId", city.regionId)
                            addStringProperty("name", city.name)
                        })
                    }
                }
            } catch (e: Exception) {
                fallback.add(city)
                AppLogger.w("Footprint", "Boundary decode skipped: ${city.regionId}, LOD $lod, ${e.message}")
            }
        }
        return FeatureBuildResult(
            FeatureCollection.fromFeatures(features),
            FeatureCollection.fromFeatures(labels),
            fallback
        )
    }

    override fun onCleared() {
        // Bumping the serial makes any pending selectRegion completion discard its result.
        loadGeneration++
        requestSerial++
        packageJob?.cancel()
        regionJob?.cancel()
        modeJob?.cancel()
        // Each close is wrapped on its own, so one failing reader does not stop the others from
        // closing.
        decoders.values.forEach { runCatching { it.close() } }
        decoders.clear()
    }

    fun selectRegion(regionId: String, focusCamera: Boolean) {
        if (regionId.isEmpty()) return
        // Only regions in activeRegions can be selected. An unknown id is a no-op and leaves the
        // previous selection in place.
        val city = mutableState.value?.activeRegions?.firstOrNull { it.regionId == regionId } ?: return
        val serial = ++requestSerial
        regionJob?.cancel()
        val reader = decoders[city.boundaryPackageId]
        val region = reader?.region(regionId)
        mutableState.value = mutableState.value?.copy(
            selectedRegionId = regionId,
            cameraTarget = if (focusCamera && region != null) region.bounds else null
        )
        if (reader != null && region != null) {
            regionJob = viewModelScope.launch(Dispatchers.Default) {
                // The selection uses the most detailed LOD, lodCount - 1, unlike the adaptive
                // overview.
                val detail = reader.feature(reader.lodCount - 1, regionId, city.name)
                withContext(Dispatchers.Main) {
                    // Drop results of a selection that has been superseded
                    if (serial == requestSerial) {
                        mutableState.value = mutableState.value?.copy(
                            selectedFeatures = FeatureCollection.fromFeature(detail)
                        )
                    }
                }
            }
            return
        }
        // Without a reader or region, the selection is still recorded but its highlighted shape is
        // cleared.
        mutableState.value = mutableState.value?.copy(
            selectedFeatures = FeatureCollection.fromFeatures(emptyList<Feature>())
        )
    }

    fun switchMode(mode: FootprintMode) {
        val current = mutableState.value
        // Choosing the mode already shown does nothing, so its features are not rebuilt.
        if (current == null || current.selectedScope == mode) return
        loadGeneration++
        requestSerial++
        currentRegionId = null
        packageJob?.cancel()
        regionJob?.cancel()
        modeJob?.cancel()
        // Every mode other than CITY shows countries.
        val cities = if (mode == FootprintMode.CITY) current.cities else current.countries
        val groups = groupByYear(cities)
        val empty = emptyList<Feature>()
        // Old shapes are cleared at once, so the previous scope's features never show while the
        // new ones build.
        mutableState.value = current.copy(
            selectedScope = mode,
            yearSections = groups,
            overviewFeatures = FeatureCollection.fromFeatures(empty),
            labelFeatures = FeatureCollection.fromFeatures(empty),
            detailFeatures = FeatureCollection.fromFeatures(empty),
            selectedFeatures = FeatureCollection.fromFeatures(empty),
            fallbackCities = if (current.mapState == LoadStage.LIST_ONLY) cities else emptyList(),
            selectedRegionId = null,
            cameraTarget = null
        )
        // With no decoders, only the year sections and fallback list change.
        if (decoders.isNotEmpty()) {
            modeJob = viewModelScope.launch(Dispatchers.Default) {
                val result = toFeatureCollections(cities, TrbdReader.LOD_ADAPTIVE, true)
                withContext(Dispatchers.Main) {
                    // This checks the scope rather than a serial. A result is dropped if the user
                    // has since switched to another mode.
                    if (mutableState.value?.selectedScope == mode) {
                        mutableState.value = mutableState.value?.copy(
                            overviewFeatures = result.features,
                            labelFeatures = result.labels,
                            fallbackCities = result.missing
                        )
                    }
                }
            }
        }
    }

    /**
     * Years follow the device's time zone and run newest first. Cities with a missing or
     * unparseable date fall into year 0, which sorts last, so 2023, 0, 2024 become 2024, 2023, 0.
     * Inside a year, groupBy keeps the input order.
     */
    internal fun groupByYear(cities: List<VisitedCity>): List<Pair<Int, List<VisitedCity>>> =
        cities.groupBy { city ->
            parseInstant(city.firstLitAt)?.atZone(ZoneId.systemDefault())?.year ?: 0
        }.toSortedMap(compareByDescending { it })
            .map { Pair(it.key, it.value) }

    /** Orders cities by their first lit time, newest first, keeping the original order on ties. */
    internal fun sortByFirstLit(cities: List<VisitedCity>): List<VisitedCity> =
        cities.withIndex()
            .sortedWith { a, b ->
                val byTime = compareValues(parseInstant(b.value.firstLitAt), parseInstant(a.value.firstLitAt))
                // compareValues treats null as smallest, and the arguments are swapped for
                // descending order, so cities without a parseable time sort after all dated ones.
                if (byTime != 0) byTime else a.index.compareTo(b.index)
            }
            .map { it.value }

    /**
     * A value with an offset such as "2024-03-01T10:00:00Z" parses on the first try. A local value
     * such as "2024-03-01T10:00:00" is read in the device's zone. Anything else, or an empty
     * value, gives null.
     */
    internal fun parseInstant(value: String?): Instant? {
        if (value.isNullOrEmpty()) return null
        return runCatching { Instant.parse(value) }.getOrNull()
            ?: runCatching {
                LocalDateTime.parse(value, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
            }.getOrNull()
    }
}
