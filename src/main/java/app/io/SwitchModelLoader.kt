package app.io

import D0.i

import J0.m_2
import J0.o_2
import J0.p_2
import J0.q_2
import J0.r_2

import java.io.File

class SwitchModelLoader(
    val kind: Int,
    val dependency: Any?
) : r_2 {
    override fun b(model: Any): Boolean =
        when (kind) {
            0 -> true
            1 -> true
            // Only data-URI strings are claimed by kind 2; other kinds accept every model.
            2 -> model.toString().startsWith("data:image")
            else -> true
        }

    override fun a(model: Any, width: Int, height: Int, options: i): q_2 =
        when (kind) {
            0 -> {
                var url = model as J0.h
                val cache = dependency as A0.d_2?
                if (cache != null) {
                    // Look up the url in the model cache, storing it when absent
                    val key = p_2.a(url)
                    val cached = (cache.b as o_2).a(key)
                    // Queue access is guarded by the shared lock because loaders on several
                    // threads offer keys at once.
                    synchronized(p_2.b) {
                        p_2.b.offer(key)
                    }
                    val cachedUrl = cached as J0.h?
                    if (cachedUrl == null) {
                        (cache.b as o_2).d(p_2.a(url), url)
                    } else {
                        // An equal cached url replaces the incoming one so identical models share
                        // one instance.
                        url = cachedUrl
                    }
                }
                // With no timeout option set, 2500 ms is used.
                val ms = (options.c(K0.a_2.b) as Int?) ?: 2500
                q_2(url, HttpDataFetcher(url, ms))
            }
            1 -> q_2(Y0.d_2(model as ByteArray), m_2(1, model, dependency as J0.c_2))
            2 -> q_2(Y0.d_2(model), E0.c_2(model.toString(), dependency as J0.c_2, 1))
            else -> q_2(Y0.d_2(model as File), E0.c_2(model, dependency as J0.c_2, 2))
        }
}
