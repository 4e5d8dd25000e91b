/*
 * Reads strings through the context from e_2.m(), under several names that all give the same text.
 * It also has small helpers: a hex digest, Base64 ids, and opening the app's store page. It holds
 * the fixed list of activity types, ids 1 to 6 in order, where the two biking kinds share an icon
 * and the two driving kinds share another.
 */
package app.res

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Base64
import app.model.ActivityType
import com.velvefen.hikely.R
import com.bumptech.glide.e_2
import java.security.MessageDigest

/** The app's strings, read from its resources. */
object StringResources {
    /**
     * Every string getter ends here, and the context is fetched again on each call.
     */
    @JvmStatic
    fun getString(id: Int): String = e_2.m().getString(id)

    /**
     * get and string return exactly what getString returns.
     */
    @JvmStatic
    fun get(id: Int): String = getString(id)

    @JvmStatic
    fun string(id: Int): String = getString(id)

    /**
     * The arguments fill the string's format placeholders. For example, "%1$d km" with 5 gives "5
     * km".
     */
    @JvmStatic
    fun formatString(id: Int, vararg args: Any?): String = e_2.m().getString(id, *args)

    /**
     * format and getFormattedString make the same call as formatString.
     */
    @JvmStatic
    fun format(id: Int, vararg args: Any?): String = formatString(id, *args)

    @JvmStatic
    fun getFormattedString(id: Int, vararg args: Any?): String = formatString(id, *args)

    /** The text's digest under [algorithm] (e.g. "MD5"), as lowercase hex. */
    @JvmStatic
    fun digest(text: String, algorithm: String): String =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    /** An id as Base64 of its UTF-8 bytes, the form it takes inside derived keys. */
    @JvmStatic
    fun encodeId(id: String): String = Base64.encodeToString(id.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    /** The activities a route can be planned for; hiking, the first, is the planner's default. */
    @JvmStatic
    fun activityTypes(): List<ActivityType> = listOf(
        ActivityType(1, R.drawable.ic_directions_hike_24dp, "hiking", getString(R.string.activity_hiking)),
        ActivityType(2, R.drawable.ic_activity_run, "running", getString(R.string.activity_running)),
        ActivityType(3, R.drawable.ic_activity_bike, "mountbiking", getString(R.string.activity_mountbiking)),
        ActivityType(4, R.drawable.ic_activity_bike, "roadbiking", getString(R.string.activity_roadbiking)),
        ActivityType(5, R.drawable.ic_activity_car, "selfdriving", getString(R.string.activity_selfdriving)),
        ActivityType(6, R.drawable.ic_activity_car, "offroaddriving", getString(R.string.activity_offroaddriving)),
    )
    /** Opens this app's page in the store app, or in the browser when no store app is there. */
    @JvmStatic
    fun openStorePage() {
        val context = e_2.m()
        // Both addresses share this page part. For example, package a.b gives details?id=a.b.
        val page = "details?id=" + context.packageName
        try {
            // The market scheme is tried first. The new-task flag lets startActivity work from a
            // context that is not an activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://$page")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // Reached only when no app handles the market link. If nothing handles this address
            // either, its exception goes to the caller.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/$page")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
