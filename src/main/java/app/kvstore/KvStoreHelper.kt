/*
 * A SQLite key-value store in kv.db. Each row is addressed by a key and sub-key pair and keeps its
 * value in one of three typed columns: string, integer or real. A write first checks whether the
 * pair exists, then updates or inserts. Existence checks and deletes match on the same pair, or on
 * the key alone. getInstance gives one shared instance.
 */
package app.kvstore

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.bumptech.glide.e_2

/**
 * Database version 1. onUpgrade is empty, so a version change leaves the existing table as it is.
 */
class KvStoreHelper : SQLiteOpenHelper(e_2.m().applicationContext, "kv.db", null, 1) {
    val tableName = "KvTable"

    val keyColumn = "Key"
    val subKeyColumn = "SubKey"

    val strValueColumn = "StrValue"
    val intValueColumn = "IntValue"
    val doubleValueColumn = "DoubleValue"

    override fun onCreate(db: SQLiteDatabase) {
        // The composite primary key makes each (Key, SubKey) pair unique, so a pair has at most
        // one row.
        val createTableSql = """
			CREATE TABLE IF NOT EXISTS $tableName (
				$keyColumn TEXT NOT NULL,
				$subKeyColumn TEXT NOT NULL,
				$strValueColumn TEXT,
				$intValueColumn INTEGER,
				$doubleValueColumn REAL,
				PRIMARY KEY ($keyColumn, $subKeyColumn)
			);
		""".trimIndent()
        db.execSQL(createTableSql)

        // Index on key and sub-key
        val createIndexSql = """
			CREATE INDEX IF NOT EXISTS idx_key_subkey ON $tableName($keyColumn, $subKeyColumn);
		""".trimIndent()
        db.execSQL(createIndexSql)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Stores the value in the column named by the pair's first element; the row is updated
     * when it already exists and inserted otherwise.
     */
    fun putValue(key: String, subKey: String, entry: Pair<String, Any?>): Boolean {
        // All three value columns are nulled first, so a rewrite clears any earlier value. For
        // example, writing a string over a stored int leaves IntValue null.
        val values = ContentValues().apply {
            put(keyColumn, key)
            put(subKeyColumn, subKey)
            putNull(strValueColumn)
            putNull(intValueColumn)
            putNull(doubleValueColumn)

            val col = entry.first
            val value = entry.second
            // A column name other than the three leaves every value column null. A value of the
            // wrong type also ends up null, because the as? casts yield null on a mismatch.
            if (col == strValueColumn) {
                put(col, value as? String)
            } else if (col == intValueColumn) {
                put(col, value as? Int)
            } else if (col == doubleValueColumn) {
                put(col, value as? Double)
            }
        }

        // The existence check and the write are separate statements, not one transaction.
        val exists = entryExists(key, subKey)
        return if (exists) {
            val whereClause = "$keyColumn=? AND $subKeyColumn=?"
            val whereArgs = arrayOf(key, subKey)
            // Update reports success when at least one row changed. Insert returns -1 on error.
            this.writableDatabase.update(tableName, values, whereClause, whereArgs) > 0
        } else {
            this.writableDatabase.insert(tableName, null, values) != -1L
        }
    }

    fun putString(key: String, subKey: String, value: String) {
        putValue(key, subKey, Pair(strValueColumn, value))
    }

    fun entryExists(key: String, subKey: String): Boolean {
        val db = this.readableDatabase
        val selection = "$keyColumn=? AND $subKeyColumn=?"
        // The query selects a constant with a limit of 1, so the result depends only on whether a
        // matching row exists.
        db.query(tableName, arrayOf("1"), selection, arrayOf(key, subKey), null, null, null, "1").use { cursor ->
            return cursor.moveToFirst()
        }
    }

    fun deleteEntry(key: String, subKey: String) {
        val whereClause = "$keyColumn=? AND $subKeyColumn=?"
        this.writableDatabase.delete(tableName, whereClause, arrayOf(key, subKey))
    }

    /**
     * Removes every sub-key stored under the key.
     */
    fun deleteByKey(key: String) {
        val whereClause = "$keyColumn=?"
        this.writableDatabase.delete(tableName, whereClause, arrayOf(key))
    }

    companion object {
        @Volatile
        private var instance: KvStoreHelper? = null

        fun getInstance(): KvStoreHelper =
            instance ?: synchronized(this) {
                instance ?: KvStoreHelper().also { instance = it }
            }
    }
}
