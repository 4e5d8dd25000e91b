/*
 * Each kind clears its own level and every level below it, so no city stays selected under a
 * cleared province or country.
 */
package app.trail

/** The region picker's "all" rows: 0 all cities, 1 all provinces, 2 all countries; lower levels are cleared too. */
class OptionClickListener(val sheet: RegionPickerSheet, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                sheet.selectedCity = null
                // Only the city list depends on the city, so it alone is rebuilt; kinds 1 and 2
                // rebuild all option lists.
                sheet.rebuildCityList()
            }
            1 -> {
                sheet.selectedProvince = null
                sheet.selectedCity = null
                sheet.rebuildOptionLists()
            }
            else -> {
                sheet.selectedCountry = null
                sheet.selectedProvince = null
                sheet.selectedCity = null
                sheet.rebuildOptionLists()
            }
        }
    }
}
