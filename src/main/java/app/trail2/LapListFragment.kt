/*
 * Builds the lap sheet in code. A close button wired to ClickHandler 19 with this fragment comes
 * first, then one text row per lap decoded from the laps argument. Each row is formatted through
 * lap_row from five values: lap number, distance divided by 1000, whole minutes and leftover
 * seconds of the duration, and elevation. For example, a distance of 1500 and a duration of 125
 * give 1.5, 2 and 5.
 */
package app.trail2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.debug.DebugSettings
import app.map.ClickHandler
import app.res.StringResources
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velvefen.data.model.LapInfo
import com.velvefen.hikely.R
import kotlinx.serialization.builtins.ListSerializer

/** The lap splits of a trail (the "laps" argument, a JSON list of [LapInfo]), one row each. */
class LapListFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        // These padding values are raw pixels, not dp.
        root.setPadding(48, 32, 48, 32)
        val close = Button(context)
        close.setText(R.string.lap_list_close)
        close.setOnClickListener(ClickHandler(19, this))
        root.addView(close)
        // A missing argument decodes as "[]", so only the close button shows; text that is not a
        // valid list makes decodeFromString throw.
        val laps = DebugSettings.json.decodeFromString(ListSerializer(LapInfo.serializer()), requireArguments().getString("laps") ?: "[]")
        for (lap in laps) {
            val row = TextView(context)
            row.text = StringResources.formatString(
                R.string.lap_row, lap.lap, lap.distance / 1000.0, lap.duration / 60, lap.duration % 60, lap.elev,
            )
            root.addView(row)
        }
        return root
    }
}
