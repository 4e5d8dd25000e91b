/*
 * Keeps the achievements screen state in LiveData and, in the companion, turns profile data into
 * that state. loadProfile sends the signed-in user's achievement request through NetworkTasks and
 * hands the reply and any failure to dispatcher objects. parseProfile reads such a reply into
 * stats, achievements and visited cities, using readInt and readDouble so that numbers sent as
 * strings or booleans still load. buildProfile instead derives stats and eight fixed achievements
 * from the trails held in TrailStore, and createAchievement picks Chinese or English text by the
 * default locale. The peaks list is an elevation ladder chosen by locale and built once per
 * instance.
 */
package app.trail

import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.TrailStore
import app.callbacks.CaseDispatcher
import app.location2.NetworkTasks
import app.model.Achievement
import app.model.Peak
import app.model.Trail
import app.model.UserStats
import app.model.VisitedCity
import dispatch.DispatchFunction
import org.json.JSONObject
import java.text.SimpleDateFormat
import kotlin.math.roundToInt

class HikeViewModel : androidx.lifecycle.ViewModel() {

    /**
     * state is this very MutableLiveData, not a read-only view, so a value set through either name
     * reaches the same observers.
     */
    internal val mutableState = androidx.lifecycle.MutableLiveData(AchievementUiState())
    val state = mutableState

    /**
     * Fixed when the instance is built, so a locale change afterwards does not rebuild it.
     */
    val peaks: List<Peak>

    init {
        val lang = java.util.Locale.getDefault().language
        // Any language code starting with "zh" selects the 12 Chinese entries and anything else
        // the 17 English ones. Both lists rise by elevation and end with the 8848 entry and then
        // the 11000 one.
        peaks = if (lang.startsWith("zh")) {
            listOf(
                Peak(id = "xiangshan", name = "香山", elevation = 557),
                Peak(id = "taishan", name = "泰山", elevation = 1545),
                Peak(id = "huangshan", name = "黄山", elevation = 1864),
                Peak(id = "huashan", name = "华山", elevation = 2154),
                Peak(id = "wutai", name = "五台山", elevation = 3061),
                Peak(id = "taibai", name = "太白山", elevation = 3771),
                Peak(id = "lenggacuo", name = "冷嘎措", elevation = 4512),
                Peak(id = "haba", name = "哈巴雪山", elevation = 5396),
                Peak(id = "siguniang", name = "幺妹峰", elevation = 6250),
                Peak(id = "muztagh", name = "慕士塔格峰", elevation = 7508),
                Peak(id = "everest", name = "珠穆朗玛峰", elevation = 8848),
                Peak(id = "flight", name = "客机巡航高度", elevation = 11000)
            )
        } else {
            listOf(
                Peak(id = "gibraltar", name = "Gibraltar", elevation = 426),
                Peak(id = "table", name = "Table Mountain", elevation = 1086),
                Peak(id = "ben_nevis", name = "Ben Nevis", elevation = 1345),
                Peak(id = "washington", name = "Mt. Washington", elevation = 1917),
                Peak(id = "kosciuszko", name = "Mt. Kosciuszko", elevation = 2228),
                Peak(id = "olympus", name = "Mount Olympus", elevation = 2917),
                Peak(id = "fuji", name = "Mount Fuji", elevation = 3776),
                Peak(id = "teton", name = "Grand Teton", elevation = 4197),
                Peak(id = "matterhorn", name = "Matterhorn", elevation = 4478),
                Peak(id = "mont_blanc", name = "Mont Blanc", elevation = 4807),
                Peak(id = "ararat", name = "Mount Ararat", elevation = 5137),
                Peak(id = "kilimanjaro", name = "Kilimanjaro", elevation = 5895),
                Peak(id = "denali", name = "Denali", elevation = 6190),
                Peak(id = "aconcagua", name = "Aconcagua", elevation = 6961),
                Peak(id = "k2", name = "K2", elevation = 8611),
                Peak(id = "everest", name = "Everest", elevation = 8848),
                Peak(id = "flight", name = "Cruising Altitude", elevation = 11000)
            )
        }
    }

    /**
     * Asks the backend for the signed-in user's stats, achievements and visited cities: the reply
     * replaces the state (CaseDispatcher 8), a failure keeps the state shown (DispatchFunction 19).
     */
    fun loadProfile() {
        // Without a signed-in user nothing is sent and the state stays as it is.
        val user = CallbackExecutor.userInfo ?: return
        val params = mapOf("UserId" to user.id, "OpenId" to user.openId)
        NetworkTasks.fetchNetwork(ApiRequests.createUserRequest("get_user_achievement", params, user.id),
            { DispatchFunction(19, this).invoke(it) }, CaseDispatcher(8, this))
    }

    companion object {
        /**
         * Yields null when RetCode is missing or not 200, since optInt falls back to 0, or when
         * Data is absent. Text that is not JSON makes the JSONObject constructor throw, and
         * nothing here catches it.
         */
        fun parseProfile(json: String): Triple<UserStats, List<Achievement>, List<VisitedCity>>? {
            val root = JSONObject(json)
            if (root.optInt("RetCode", 0) != 200) return null
            val data = root.optJSONObject("Data") ?: return null

            // A missing Stats object becomes an empty one, so every stat reads as 0, 0.0 or an
            // empty title.
            val statsObj = data.optJSONObject("Stats") ?: JSONObject()
            val stats = UserStats(
                totalDistance = readDouble(statsObj, "Distance"),
                totalElevGain = readInt(statsObj, "ElevGain"),
                maxElev = readInt(statsObj, "MaxElev"),
                maxElevTitle = statsObj.optString("MaxElevTitle", ""),
                hikeCount = readInt(statsObj, "ActivityCount"),
                cityCount = readInt(statsObj, "CityCount"),
                elevRankPct = readDouble(statsObj, "ElevRankPct"),
                altRankPct = readDouble(statsObj, "AltRankPct")
            )

            // A missing array gives an empty list, and entries that are not objects are skipped,
            // so the list can be shorter than the array.
            val achievementsArray = data.optJSONArray("Achievements")
            val achievements = if (achievementsArray == null) {
                emptyList()
            } else {
                buildList<Achievement> {
                    for (i in 0 until achievementsArray.length()) {
                        val item = achievementsArray.optJSONObject(i) ?: continue
                        val id = item.optString("Id", "")
                        val title = item.optString("Title", "")
                        val subtitle = item.optString("Subtitle", "")
                        // SfIcon wins over Icon, and with neither the icon name is empty.
                        val icon = item.optString("SfIcon", item.optString("Icon", ""))
                        // Lenient flag: true, any non-zero number, or the strings "true" in any
                        // case and "1" unlock. For example 2 gives true, "TRUE" gives true and
                        // "yes" gives false, and JSON null lands in the else branch as false.
                        val isUnlocked = when (val raw = item.opt("IsUnlocked")) {
                            null -> false
                            is Boolean -> raw
                            is Number -> raw.toInt() != 0
                            is String -> raw.equals("true", true) || raw == "1"
                            else -> false
                        }
                        // readInt rounds numeric strings but truncates numbers, so "7.6" gives 8
                        // while 7.6 gives 7.
                        val current = readInt(item, "Current")
                        val target = readInt(item, "Target")
                        val unit = item.optString("Unit", "")
                        add(
                            Achievement(
                                id = id,
                                title = title,
                                subtitle = subtitle,
                                iconName = icon,
                                isUnlocked = isUnlocked,
                                targetValue = target,
                                currentValue = current,
                                unit = unit
                            )
                        )
                    }
                }
            }

            val visitedArray = data.optJSONArray("VisitedCities")
            val visited = if (visitedArray == null) {
                emptyList()
            } else {
                buildList<VisitedCity> {
                    for (i in 0 until visitedArray.length()) {
                        val item = visitedArray.optJSONObject(i) ?: continue
                        val id = item.optString("Id", "")
                        val name = item.optString("Name", "")
                        // Unlike the outer array, non-numeric coordinates are kept as 0.0, so loc
                        // always has as many items as Loc.
                        val locArray = item.optJSONArray("Loc")
                        val loc: List<Double> = if (locArray == null) {
                            emptyList()
                        } else {
                            buildList {
                                for (j in 0 until locArray.length()) {
                                    add(locArray.optDouble(j, 0.0))
                                }
                            }
                        }
                        add(VisitedCity(id = id, name = name, loc = loc))
                    }
                }
            }

            return Triple(stats, achievements, visited)
        }

        /**
         * Works only from the trails currently in TrailStore, so no request is made and
         * visitedCities is always empty, while loadError passes straight into error. With no
         * trails every count is 0 and all eight achievements stay locked.
         */
        fun buildProfile(loadError: String?): AchievementUiState {
            val trails = TrailStore.instance.trailsData.value.orEmpty()
            val highest = trails.maxByOrNull { it.maxElevation }

            // Distances are summed and then divided by 1000, so 2500 and 3700 give 6.2. Negative
            // elevation gains count as 0, so 120.4, -30 and 80.3 sum to 200.7 and round to 201.
            val totalKm = trails.sumOf { it.distance } / 1000.0
            val totalElevationGain = trails.sumOf { maxOf(0.0, it.elevationGain) }.roundToInt()
            val maxElevation = (highest?.maxElevation ?: 0.0).roundToInt()

            val sampleStats = UserStats(
                totalDistance = totalKm,
                totalElevGain = totalElevationGain,
                maxElev = maxElevation,
                maxElevTitle = highest?.title ?: "",
                hikeCount = trails.size
            )

            // Mutates sampleStats in place: with no trails, or a highest trail without a title,
            // the locale's generic title is filled in.
            fillAltitudeTitle(sampleStats)

            // The rounded km drive the distance achievements, so 9.5 km rounds to 10 and unlocks
            // the 10 km one.
            val km = sampleStats.totalDistance.roundToInt()
            // A start time that none of the patterns can read gives null and counts as neither
            // early (hours 0–5) nor night (hours 21–23).
            val hours = trails.map { startHourOf(it) }
            val earlyHikeCount = hours.count { it != null && it < 6 }
            val nightHikeCount = hours.count { it != null && it >= 21 }
            // An average of exactly 6.0 counts.
            val speedHikeCount = trails.count { it.avgSpeed >= 6.0 }

            // Unlocked entries move to the front, and the sort is stable, so each group keeps the
            // order listed here.
            val achievements = listOf(
                createAchievement("first_hike", "初级探险家", "First Explorer", "完成第一次徒步", "Complete your first hike", "figure.hiking", trails.size, 1, "次", "times"),
                createAchievement("10km", "十公里勇士", "10K Hiker", "累计徒步 10 km", "Hike 10 km in total", "medal.fill", km, 10, "km", "km"),
                createAchievement("100km", "百公里征途", "Century Trail", "累计徒步 100 km", "Hike 100 km in total", "trophy.fill", km, 100, "km", "km"),
                createAchievement("sunrise", "日出追逐者", "Sunrise Chaser", "清晨 6 点前开始一次徒步", "Start a hike before 6 AM", "sunrise.fill", earlyHikeCount, 1, "次", "times"),
                createAchievement("500km", "五百里传说", "500K Legend", "累计徒步 500 km", "Hike 500 km in total", "star.circle.fill", km, 500, "km", "km"),
                createAchievement("peak_conqueror", "山峰征服者", "Peak Conqueror", "爬升超过 8848 m", "Gain more than 8848 m", "mountain.2.fill", sampleStats.totalElevGain, 8848, "m", "m"),
                createAchievement("night_hiker", "夜行者", "Night Hiker", "夜间 21 点后完成一次徒步", "Finish a hike after 9 PM", "moon.stars.fill", nightHikeCount, 1, "次", "times"),
                createAchievement("speed_demon", "速度达人", "Speed Seeker", "单次徒步均速超过 6 km/h", "Average over 6 km/h in one hike", "bolt.fill", speedHikeCount, 1, "次", "times")
            ).sortedWith(compareByDescending<Achievement> { it.isUnlocked })

            return AchievementUiState(
                stats = sampleStats,
                achievements = achievements,
                visitedCities = emptyList(),
                isLoading = false,
                error = loadError
            )
        }

        /**
         * Leaves a non-blank title untouched, and the fallback text follows the default locale at
         * call time.
         */
        fun fillAltitudeTitle(stats: UserStats) {
            if (stats.maxElevTitle.isBlank()) {
                val lang = java.util.Locale.getDefault().language
                stats.maxElevTitle = if (lang.startsWith("zh")) "徒步中到达的最高海拔" else "Highest altitude reached"
            }
        }

        /**
         * Unlocked as soon as current reaches target, for example 10 of 10 km. Title, subtitle and
         * unit all come from one locale check, made on each call.
         */
        fun createAchievement(
            id: String,
            zhTitle: String,
            enTitle: String,
            zhSubtitle: String,
            enSubtitle: String,
            icon: String,
            current: Int,
            target: Int,
            zhUnit: String,
            enUnit: String
        ): Achievement {
            val lang = java.util.Locale.getDefault().language
            val isZh = lang.startsWith("zh")
            return Achievement(
                id = id,
                title = if (isZh) zhTitle else enTitle,
                subtitle = if (isZh) zhSubtitle else enSubtitle,
                iconName = icon,
                isUnlocked = current >= target,
                targetValue = target,
                currentValue = current,
                unit = if (isZh) zhUnit else enUnit
            )
        }

        /**
         * Tries three patterns in turn and keeps the first hour read. A value without seconds
         * fails the first two and is read by the third, and a value no pattern reads, or any
         * exception, gives null. The hour is reformatted with "H", so it falls in 0–23.
         */
        fun startHourOf(trail: Trail): Int? {
            fun hourOf(format: String): Int? {
                return try {
                    val sdf = SimpleDateFormat(format, java.util.Locale.getDefault())
                    val d = sdf.parse(trail.startTime) ?: return null
                    SimpleDateFormat("H", java.util.Locale.getDefault()).format(d).toIntOrNull()
                } catch (_: Throwable) {
                    null
                }
            }
            return hourOf("yyyy-MM-dd HH:mm:ss")
                ?: hourOf("yyyy-MM-dd'T'HH:mm:ss")
                ?: hourOf("yyyy-MM-dd HH:mm")
        }

        /**
         * Never throws for a missing or odd value: numbers truncate (5.9 gives 5), numeric strings
         * round ("5.9" gives 6), booleans become 1 or 0, and anything else, JSON null included,
         * gives 0.
         */
        fun readInt(obj: JSONObject, key: String): Int {
            return when (val v = obj.opt(key)) {
                null -> 0
                is Number -> v.toInt()
                is String -> v.toDoubleOrNull()?.roundToInt() ?: 0
                is Boolean -> if (v) 1 else 0
                else -> 0
            }
        }

        /**
         * Follows the same rules as readInt but without rounding, so "2.75" gives 2.75, and a
         * non-numeric string or JSON null gives 0.0.
         */
        fun readDouble(obj: JSONObject, key: String): Double {
            return when (val v = obj.opt(key)) {
                null -> 0.0
                is Number -> v.toDouble()
                is String -> v.toDoubleOrNull() ?: 0.0
                is Boolean -> if (v) 1.0 else 0.0
                else -> 0.0
            }
        }
    }
}
