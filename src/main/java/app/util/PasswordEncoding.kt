package app.util

import app.res.StringResources

/** The password as the account actions send it: its MD5 digest, never the plain text. */
fun String.encodePassword(): String = StringResources.digest(this, "MD5")
