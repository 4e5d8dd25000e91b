/*
 * Checks KvStoreHelper's table KvTable, which keeps one row per Key and SubKey with a value in one
 * of StrValue, IntValue or DoubleValue. row reads the three columns straight from SQL. It returns
 * null when no row matches, and null for each column that is SQL NULL. The test covers rewriting a
 * row with another type, a mismatched type, and deleting one entry or every entry under a Key.
 */
package app.kvstore

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KvStoreHelperTest {
    private fun row(kv: KvStoreHelper, key: String, subKey: String): List<Any?>? =
        kv.readableDatabase.rawQuery(
            "SELECT StrValue, IntValue, DoubleValue FROM KvTable WHERE Key=? AND SubKey=?", arrayOf(key, subKey)
        ).use { c -> if (c.moveToFirst()) listOf(c.getString(0), if (c.isNull(1)) null else c.getInt(1), if (c.isNull(2)) null else c.getDouble(2)) else null }

    @Test
    fun rowsAreWrittenOncePerKeyAndRewritingChangesTheirType() {
        val kv = KvStoreHelper()
        kv.putString("Http-Sign-V1", "list-hot", "s1")
        kv.putString("Http-Sign-V1", "list-new", "s2")
        // Rewriting list-hot with the double column clears its string: the row then holds only
        // 12.5 in DoubleValue.
        assertTrue(kv.putValue("Http-Sign-V1", "list-hot", Pair(kv.doubleValueColumn, 12.5)))
        assertEquals(listOf(null, null, 12.5), row(kv, "Http-Sign-V1", "list-hot"))
        // The sibling SubKey under the same Key is left untouched.
        assertEquals(listOf("s2", null, null), row(kv, "Http-Sign-V1", "list-new"))

        // a value of the wrong type for its column leaves the row without a value
        kv.putValue("Http-Sign-V1", "list-new", Pair(kv.strValueColumn, 3))
        assertEquals(listOf(null, null, null), row(kv, "Http-Sign-V1", "list-new"))

        kv.deleteEntry("Http-Sign-V1", "list-new")
        assertFalse(kv.entryExists("Http-Sign-V1", "list-new"))
        kv.putString("Other", "x", "kept")
        // deleteByKey removes every SubKey under Http-Sign-V1 but no row under another Key, such
        // as Other.
        kv.deleteByKey("Http-Sign-V1")
        assertNull(row(kv, "Http-Sign-V1", "list-hot"))
        assertTrue(kv.entryExists("Other", "x"))
    }
}
