package app.cronet.ipc

import androidx.fragment.app.Fragment
import app.kvstore.KvStoreHelper

object ListUtils {
    /** The text stored in the key-value store under [key] / [subKey], or null. */
    @JvmStatic
    fun cacheKey(key: String, subKey: String): String? {
        val helper = KvStoreHelper.getInstance()
        return helper.readableDatabase.query(
            helper.tableName, arrayOf(helper.strValueColumn),
            "${helper.keyColumn}=? AND ${helper.subKeyColumn}=?", arrayOf(key, subKey),
            null, null, null, "1"
        ).use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
    }

    /** A dragged sheet offset in whole pixels. */
    @JvmStatic
    fun toSheetOffset(offset: Float): Int = Math.round(offset)

    /** Hands the results that later pages send under [key] to [listener] as (key, bundle) while [fragment]'s view lives. */
    @JvmStatic
    fun setResultListener(fragment: Fragment, key: String, listener: (Any?, Any?) -> Any?) {
        fragment.parentFragmentManager.setFragmentResultListener(key, fragment.viewLifecycleOwner) { resultKey, bundle -> listener(resultKey, bundle) }
    }

    /** [value] rounded to the nearest whole number, e.g. an elevation in metres for a label. */
    @JvmStatic
    fun round(value: Double): Int = Math.round(value).toInt()

    /** The members of the ordered set [name] (the sub-keys under "Set_<name>"), oldest first. */
    @JvmStatic
    fun readSet(name: String): List<String> {
        val helper = KvStoreHelper.getInstance()
        return helper.readableDatabase.query(
            helper.tableName, arrayOf(helper.subKeyColumn), "${helper.keyColumn}=?", arrayOf("Set_$name"),
            null, null, "rowid"
        ).use { cursor -> List(cursor.count) { cursor.moveToPosition(it); cursor.getString(0) } }
    }
}
