// Stand-in for UMeng's analytics SDK (not served): the string and hash helpers that the app's code
// calls under this name.
package com.umeng.analytics.pro

object A_2 {
    @JvmStatic
    fun i(a: String, b: String): String = a + b
}
