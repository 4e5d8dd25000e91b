// Part of the backend stand-in (BackendServer): trail search at the search URL, over the stored
// trails, and the hot words drawn from the searches made (the server's own "searches" table).
package backend

import org.json.JSONObject

/** The search actions at the search URL; null for any other call. */
fun BackendServer.searchActions(call: BackendServer.Call): JSONObject? {
    if (call.path != "/search") return null
    val sign = call.form.queryParameter("Sign")
    return when (call.act) {
        "search" -> search(call.data, sign)
        "hotwords" -> hotWords(sign)
        else -> null
    }
}

/**
 * A page of the stored trails whose title, description or tags hold every word of Query, in the
 * country and region of Filter {Co, Region} (a province's code takes its cities'), ordered by
 * SortBy {Start|Distance|TotalTime|ElevGain: 1 up, -1 down}, else title matches first. A first page
 * that found trails counts as a search for the hot words.
 */
private fun BackendServer.search(data: JSONObject, sign: String?): JSONObject {
    val query = data.optString("Query").trim()
    val words = query.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
    val filter = data.optJSONObject("Filter") ?: JSONObject()
    val co = filter.optInt("Co")
    val region = filter.optInt("Region")
    fun text(t: JSONObject) = (listOf(t.optString("Title"), t.optString("Description")) +
        (t.optJSONArray("Tags")?.let { tags -> List(tags.length()) { tags.optString(it) } } ?: emptyList())).joinToString("\n").lowercase()
    var list = trails.filter { t ->
        words.isNotEmpty() && words.all { it in text(t) } && (co == 0 || t.optInt("Co") == co) &&
            (region == 0 || t.optInt("Region") == region || (region % 10000 == 0 && t.optInt("Region") / 10000 == region / 10000))
    }.sortedBy { t -> if (words.all { it in t.optString("Title").lowercase() }) 0 else 1 }
    val sort = data.optJSONObject("SortBy")?.let { s -> s.keys().asSequence().firstOrNull()?.let { it to s.optInt(it) } }
    if (sort != null) {
        val (key, direction) = sort
        val order: Comparator<JSONObject> = if (key == "Start") compareBy { it.optString(key) } else compareBy { it.optDouble(key, 0.0) }
        list = list.sortedWith(if (direction < 0) order.reversed() else order)
    }
    if (data.optInt("PageNo") == 0 && list.isNotEmpty()) {
        table("searches").add(JSONObject().put("Query", query).put("Time", System.currentTimeMillis()))
        save("searches")
    }
    return page(list, data.optInt("PageNo"), BackendServer.PAGE_SIZE, sign)
}

/**
 * The most searched words, most first: Idx is the rank from 1, Title the word as last typed, Trend
 * the searches of the last day less those of the day before.
 */
private fun BackendServer.hotWords(sign: String?): JSONObject {
    val day = 24 * 3600 * 1000L
    val now = System.currentTimeMillis()
    val hot = table("searches").groupBy { it.optString("Query").lowercase() }.values
        .sortedWith(compareByDescending<List<JSONObject>> { it.size }.thenByDescending { s -> s.maxOf { it.optLong("Time") } })
        .take(HOT_WORDS)
        .mapIndexed { i, searches ->
            val recent = searches.count { now - it.optLong("Time") < day }
            val before = searches.count { now - it.optLong("Time") in day until 2 * day }
            JSONObject().put("Idx", i + 1).put("Title", searches.maxBy { it.optLong("Time") }.optString("Query")).put("Trend", recent - before)
        }
    return page(hot, 0, HOT_WORDS, sign)
}

private const val HOT_WORDS = 10
