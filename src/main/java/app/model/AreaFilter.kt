package app.model

/** A city of the region picker, under the province whose code is provinceCode. */
data class AreaFilter(val name: String, val code: Int, val provinceCode: Int)
