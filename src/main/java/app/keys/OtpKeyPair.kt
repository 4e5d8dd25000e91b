package app.keys

/** A pair of keys, shown as "private=public"; [parent] is the pair it was derived from, if any. */
class OtpKeyPair(val privateKey: String, val publicKey: String, val parent: Any? = null)
