// Stand-in for UMeng's analytics SDK (not served): an analytics service is not rebuilt; events and
// page views are accepted and dropped.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context, id: String, params: Map<String, String>) {
    }

    @JvmStatic
    fun onPageStart(page: String) {
    }

    @JvmStatic
    fun onPageEnd(page: String) {
    }
}
