package app.util

/** The app's page helpers. */
typealias AppUtils = app.common.AppUtils
