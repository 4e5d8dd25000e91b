package app.location2

/** Thrown by [CipherHelper] when a text can't be decrypted (bad Base64, too short, wrong key or tag). */
class CryptoException : Exception()
