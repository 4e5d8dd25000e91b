/*
 * Bottom sheet that lists map apps for navigating to a destination passed in its arguments. It
 * adds one card per app, limited to installed apps unless none are installed, in which case all
 * three are offered. Tapping a card runs the intents from `buildIntents` in order until one
 * starts, then dismisses the sheet.
 */
package app.trail2

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import app.res.StringResources
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class NavigationAppsFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_navigation_apps, container, false)

    override fun getTheme() = R.style.ModalBottomSheet

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing strings become empty. Missing `lat` or `lng` read as 0.0.
        val destLabel = requireArguments().getString("title") ?: ""
        val destName = requireArguments().getString("dest_name") ?: ""
        val destLat = requireArguments().getDouble("lat")
        val destLng = requireArguments().getDouble("lng")

        view.findViewById<TextView>(R.id.tv_dest_info).text = destLabel
        view.findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }

        val container = view.findViewById<LinearLayout>(R.id.apps_container)

        // These two options are reused as the first entries of `baseApps`.
        val onInstalled = listOf(
            MapAppOption("gaode", R.string.amap, R.string.amap_desc, "A", R.color.appicon_background_gaode, "com.autonavi.minimap"),
            MapAppOption("baidu", R.string.baidu_map, R.string.baidu_map_desc, "B", R.color.appicon_background_baidu, "com.baidu.BaiduMap"),
        )

        val baseApps = listOf(
            onInstalled[0], onInstalled[1],
            MapAppOption("google", R.string.google_maps, R.string.google_maps_desc, "G", R.color.appicon_background_google, "com.google.android.apps.maps"),
        )

        // Keep only the map apps that are installed; if none is, all of them are offered
        val allApps = baseApps.filter { app ->
            try {
                requireContext().packageManager.getPackageInfo(app.packageName, 0)
                true
            } catch (_: Exception) { false }
        }

        (if (allApps.isNotEmpty()) allApps else baseApps).forEach { app ->
            val itemView = layoutInflater.inflate(
                R.layout.item_navigation_app_option,
                container,
                false,
            )

            val card = itemView.findViewById<MaterialCardView>(R.id.card_app_option)
            val badge = itemView.findViewById<TextView>(R.id.tv_icon_badge)
            val title = itemView.findViewById<TextView>(R.id.tv_app_title)
            val desc = itemView.findViewById<TextView>(R.id.tv_app_desc)
            val status = itemView.findViewById<TextView>(R.id.tv_status)

            badge.text = app.badge
            badge.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(requireContext().getColor(app.badgeColor))
            }
            title.text = StringResources.get(app.titleRes)
            desc.text = StringResources.get(app.descRes)

            // Show if app is installed
            val installed = try {
                requireContext().packageManager.getPackageInfo(app.packageName, 0)
                true
            } catch (_: Exception) { false }
            status.visibility = if (installed) View.VISIBLE else View.GONE

            // An intent whose packaged app cannot handle it throws from `startActivity`, and the
            // next intent is tried. If none starts, the sheet stays open with no message.
            card.setOnClickListener {
                val intents = buildIntents(app, destLat, destLng, destName)
                var launched = false
                for (intent in intents) {
                    try {
                        startActivity(intent)
                        launched = true
                        break
                    } catch (_: Exception) { /* try next */ }
                }
                if (launched) dismiss()
            }

            container.addView(itemView)
        }
    }

    private fun buildIntents(
        app: MapAppOption,
        lat: Double,
        lng: Double,
        name: String,
    ): List<Intent> {
        // If the String-charset overload throws, the Charset overload is used instead. Spaces
        // become "+", so "Mount Tai" becomes "Mount+Tai".
        val encoded = try {
            URLEncoder.encode(name, "UTF-8")
        } catch (_: Exception) {
            URLEncoder.encode(name, StandardCharsets.UTF_8)
        }

        // Each known type gets a primary and a fallback URI, both pinned to that app's package.
        // The gaode web link puts longitude first, while all other links use latitude first. The
        // else branch has no package, so any app that handles `geo:` can open it.
        return when (app.mapType) {
            "gaode" -> listOf(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("amapuri://route/plan/?dlat=$lat&dlon=$lng&dname=$encoded&dev=0&t=0"),
                ).setPackage("com.autonavi.minimap"),
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://uri.amap.com/navigation?to=$lng,$lat&mode=car"),
                ).setPackage("com.autonavi.minimap"),
            )

            "baidu" -> listOf(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("baidumap://map/navi?location=$lat,$lng&type=BLK&vehicle=driving&referer=YourApp"),
                ).setPackage("com.baidu.BaiduMap"),
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("baidumap://map/direction?destination=$encoded&coord_type=bd09ll&mode=driving&src=andr.imgs.yourapp"),
                ).setPackage("com.baidu.BaiduMap"),
            )

            "google" -> listOf(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=$lat,$lng&label=$encoded"),
                ).setPackage("com.google.android.apps.maps"),
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:$lat,$lng?q=$encoded"),
                ).setPackage("com.google.android.apps.maps"),
            )

            else -> listOf(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lng?q=$encoded")))
        }
    }
}
