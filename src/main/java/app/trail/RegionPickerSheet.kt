/*
 * Shows a bottom sheet where the user narrows an area by country, then province, then city, each
 * shown as a column of selectable chips. The three selected fields hold the choice. They start
 * from the arguments, and the country can also come from a fallback that uses the last saved
 * position or the device locale. rebuildOptionLists redraws every column from those fields and
 * ends with rebuildCityList. Setting a field does not change the lists until a rebuild method
 * runs. The all button passes the current triple to provider and then closes the sheet.
 */
package app.trail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import com.velvefen.hikely.R
import adapter.TagChipView
import app.model.AreaFilter
import app.model.Category
import app.model.RegionCodes
import app.model.RegionCountry
import app.location2.SharedPrefs
import app.sdk.DrawableUtils
import app.res.StringResources
import app.update.DispatchTask
import app.geo.GeoUtils
import app.layout.RegionPickerBinding
import app.sheet.BaseSheetFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.bumptech.glide.e_2

class RegionPickerSheet : BaseSheetFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the binding!! uses are only valid
     * between those two callbacks.
     */
    private var binding: RegionPickerBinding? = null
    /**
     * Receives country, province and city, any of which may be null, when the all button is
     * tapped.
     */
    internal var provider: PhotoUploadCallback? = null
    var selectedCountry: RegionCountry? = null
    var selectedProvince: Category? = null
    var selectedCity: AreaFilter? = null

    override fun getTheme(): Int = R.style.TransparentSheetDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.sheet_region_picker, container, false).also {
            binding = RegionPickerBinding.bind(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.behavior?.isDraggable = false
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // A code of 0 or below, including the -1 default for a missing argument, means no
        // selection. An unknown positive code also yields null through firstOrNull.
        val countryCode = arguments?.getInt("country_code", -1) ?: -1
        selectedCountry = if (countryCode > 0) RegionCodes.countries.firstOrNull { it.code == countryCode } else null

        val provinceCode = arguments?.getInt("province_code", -1) ?: -1
        selectedProvince = if (provinceCode > 0) RegionCodes.provinces.firstOrNull { it.code == provinceCode } else null

        val cityCode = arguments?.getInt("city_code", -1) ?: -1
        selectedCity = if (cityCode > 0) RegionCodes.cities.firstOrNull { it.code == cityCode } else null

        // Without a country argument, china is chosen in two cases: when no position is saved and
        // the locale country is CN, or when the saved position passes GeoUtils.isInChina. china
        // itself is null if no country has code 156.
        if (selectedCountry == null) {
            val china = RegionCodes.countries.firstOrNull { it.code == 156 }
            val lastLat = SharedPrefs.getDouble("LAST_POS_LAT", 0.0)
            val lastLng = SharedPrefs.getDouble("LAST_POS_LON", 0.0)
            // Both coordinates at 0.0 count as no saved position, so only that exact pair falls
            // through to the locale check.
            selectedCountry = if (lastLat == 0.0 && lastLng == 0.0) {
                val countryCode = e_2.m().resources.configuration.locales[0].country
                if (countryCode.equals("CN", ignoreCase = true)) china else null
            } else if (GeoUtils.isInChina(lastLat, lastLng)) {
                china
            } else {
                null
            }
        }
        val b = binding!!
        b.title.setOnClickListener { dismiss() }
        b.allButton.setOnClickListener { provider?.invoke(selectedCountry, selectedProvince, selectedCity); dismiss() }
        rebuildOptionLists()
    }

    /**
     * Builds one full-width chip. A selected chip gets bold accent text, a tinted background with
     * an accent outline, and a trailing record icon. An unselected chip has no icon and a border
     * in the card colour.
     */
    fun createOptionView(text: String, selected: Boolean, callback: () -> Any?): TagChipView {
        val ctx = requireContext()
        val selectedColor = ctx.getColor(R.color.accentMaizeYellow)
        val unselectedColor = ctx.getColor(R.color.textPrimary)
        return TagChipView(requireContext(), null).apply {
            this.text = text
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTypeface(typeface, if (selected) Typeface.BOLD else Typeface.NORMAL)
            setTextColor(if (selected) selectedColor else unselectedColor)
            setPadding(e_2.k(10), e_2.k(10), e_2.k(10), e_2.k(10))
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = e_2.k(6) }
            background = GradientDrawable().apply {
                shape = 0
                cornerRadius = e_2.k(10).toFloat()
                setColor(requireContext().getColor(if (selected) R.color.yellowTint15 else R.color.cardBg))
                setStroke(
                    e_2.k(1),
                    requireContext().getColor(if (!selected) R.color.cardBg else R.color.accentMaizeYellow)
                )
            }
            // mutate gives this chip its own drawable state, so the tint does not reach other
            // users of the same resource.
            val recordIcon = if (selected) DrawableUtils.getDrawable(context, R.drawable.ic_record)?.mutate() else null
            recordIcon?.setTint(selectedColor)
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, recordIcon, null)
            compoundDrawablePadding = e_2.k(6)
            setOnClickListener { callback() }
        }
    }

    fun rebuildOptionLists() {
        val b = binding!!
        // Each column is cleared before refilling, so repeated rebuilds do not duplicate chips.
        b.countryList.removeAllViews()
        // The leading all-area chip is the selected one exactly when no country is chosen.
        b.countryList.addView(
            createOptionView(
                StringResources.get(R.string.all_area),
                selectedCountry == null,
                OptionClickListener(this, 2)
            )
        )
        for (country in RegionCodes.countries) {
            val view = createOptionView(
                country.name,
                selectedCountry?.let { it.code == country.code } == true,
                DispatchTask(17, this, country)
            )
            b.countryList.addView(view)
        }
        b.provinceList.removeAllViews()
        // Provinces are listed only for the country with code 156. For any other country, or none,
        // the province column stays empty, and selectedProvince is not changed here.
        val provinces = if (selectedCountry?.code == 156) RegionCodes.provinces else emptyList()
        if (provinces.isNotEmpty()) {
            b.provinceList.addView(
                createOptionView(
                    StringResources.get(R.string.all_province),
                    selectedProvince == null,
                    OptionClickListener(this, 1)
                )
            )
            for (province in provinces) {
                val view = createOptionView(
                    province.name,
                    selectedProvince?.let { it.code == province.code } == true,
                    DispatchTask(16, this, province)
                )
                b.provinceList.addView(view)
            }
        }
        rebuildCityList()
    }

    fun rebuildCityList() {
        val b = binding!!
        b.cityList.removeAllViews()
        // With no province selected the city column stays empty. Otherwise only cities whose
        // provinceCode matches are shown, and the all-city chip appears only when at least one
        // city matches.
        val currProvince = selectedProvince ?: return
        val cities = RegionCodes.cities.filter { it.provinceCode == currProvince.code }
        if (cities.isNotEmpty()) {
            b.cityList.addView(
                createOptionView(
                    StringResources.get(R.string.all_city),
                    selectedCity == null,
                    OptionClickListener(this, 0)
                )
            )
            for (city in cities) {
                val view = createOptionView(
                    city.name,
                    selectedCity?.let { it.code == city.code } == true,
                    DispatchTask(15, this, city)
                )
                b.cityList.addView(view)
            }
        }
    }
}
