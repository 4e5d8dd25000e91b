/*
 * Builds extra crash-report text as key=value pairs joined by ampersands: the user id, a fixed
 * channel, the values from c_2.z and c_2.y, the transport from e_2.n(), and the crash type name.
 */
package app.boundary

import com.umeng.umcrash.IUMCrashCallbackWithType

class CrashInfoProvider : IUMCrashCallbackWithType {
    override fun onCallback(crashType: IUMCrashCallbackWithType.CrashType): String {
        val user = CallbackExecutor.getUserId()
        val version = com.bumptech.glide.c_2.z()
        val code = com.bumptech.glide.c_2.y()
        val network = com.bumptech.glide.e_2.n().transport
        return listOf(
            "uid=$user",
            "channel=Official",
            "version=$version",
            "code=$code",
            "network=$network",
            "type=${crashType.name}"
        ).joinToString("&")
    }
}
