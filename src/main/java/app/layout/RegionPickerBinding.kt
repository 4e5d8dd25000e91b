/*
 * Holds the region picker sheet's title, its all button and its country, province and city lists.
 * bind looks each of these up by id under a root view inflated from that layout.
 */
package app.layout

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velvefen.hikely.R

/** Views of the region picker sheet (R.layout.sheet_region_picker). */
class RegionPickerBinding(
    val root: View,
    val title: TextView,
    val allButton: View,
    val countryList: LinearLayout,
    val provinceList: LinearLayout,
    val cityList: LinearLayout,
) {
    companion object {
        fun bind(root: View) = RegionPickerBinding(
            root, root.findViewById(R.id.region_title), root.findViewById(R.id.region_all_button),
            root.findViewById(R.id.country_list), root.findViewById(R.id.province_list), root.findViewById(R.id.city_list),
        )
    }
}
