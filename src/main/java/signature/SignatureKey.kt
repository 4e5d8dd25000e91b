package signature

/** A Glide cache signature from a text (a local file's path and modification time). */
typealias SignatureKey = com.bumptech.glide.signature.ObjectKey
