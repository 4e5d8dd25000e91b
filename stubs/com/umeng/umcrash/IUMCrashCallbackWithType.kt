// Stand-in for UMeng's crash SDK (not served): the callback type through which an app adds its own
// summary to a crash report; no crash reports are collected here.
package com.umeng.umcrash

interface IUMCrashCallbackWithType {
    enum class CrashType { CRASH_TYPE_JAVA, CRASH_TYPE_NATIVE, CRASH_TYPE_ANR }

    fun onCallback(crashType: CrashType): String
}
