package app.location2

import android.content.Context
import android.content.SharedPreferences

object SharedPrefs {
    @JvmField
    val prefs: SharedPreferences = com.bumptech.glide.e_2.m().applicationContext.let { context ->
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
    }

    // 清除指定键的值
    fun remove(key: String?) {
        prefs.edit().apply {
            remove(key)
            // commit writes synchronously, so each put or remove blocks the caller until the disk
            // write finishes.
            commit()
        }
    }

    // 获取布尔值，如果键不存在则返回默认值
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    // 获取双精度数值，如果键不存在或无法解析则返回默认值
    fun getDouble(key: String?, defaultValue: Double): Double {
        // Doubles are stored as strings, so the default is passed as a string and parsed back.
        val valueStr = prefs.getString(key, defaultValue.toString())
        // A stored value that is not a number falls back to the default.
        return valueStr?.toDoubleOrNull() ?: defaultValue // 使用安全调用和空合并运算符
    }

    // 获取整数值，如果键不存在则返回默认值
    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int {
        return prefs.getInt(key, defaultValue)
    }

    // 获取长整型值，如果键不存在或无法转换则返回默认值
    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long {
        // Reading a key stored with another type throws ClassCastException; Int and numeric String
        // values are converted, then rewritten as Long so later reads succeed directly.
        return try {
            prefs.getLong(key, defaultValue) // 尝试直接获取长整型值
        } catch (_: ClassCastException) {
            val rawValue = prefs.all[key]
            val longValue = when (rawValue) {
                is Int -> rawValue.toLong()
                is String -> rawValue.toLongOrNull()
                else -> null
            }
            if (longValue != null) {
                putLong(key, longValue)
                longValue
            } else defaultValue
        }
    }

    // 存储布尔值
    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().apply {
            putBoolean(key, value)
            commit()
        }
    }

    // 存储双精度数值
    fun putDouble(key: String?, value: Double) {
        prefs.edit().apply {
            putString(key, value.toString())
            commit()
        }
    }

    // 存储整数值
    @JvmStatic
    fun putInt(value: Int, key: String) {
        prefs.edit().apply {
            putInt(key, value)
            commit()
        }
    }

    // 存储长整型值
    fun putLong(key: String, value: Long) {
        prefs.edit().apply {
            putLong(key, value)
            commit()
        }
    }

    // 存储字符串值
    @JvmStatic
    fun putString(key: String?, value: String) {
        prefs.edit().apply {
            putString(key, value)
            commit()
        }
    }

    /**
     * The read result is discarded; it only touches the preferences when the object is first used.
     */
    init {
        getBoolean("sp_save_data", true)
    }
}
