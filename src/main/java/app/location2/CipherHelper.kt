/*
 * Encrypts and decrypts strings with AES-256-GCM and carries the result as Base64 of a 12-byte
 * random IV followed by the ciphertext and its 16-byte tag. Both directions turn a passphrase
 * string into a key through deriveKey, so a string only decrypts with the same passphrase it was
 * encrypted with. decrypt turns malformed Base64, too-short input and failed authentication into
 * CryptoException. decryptWithDefaultKey goes further and turns every failure into an empty
 * string.
 */
package app.location2

import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 加密/解密助手
 * - AES-GCM，Base64 编码/解码
 */
object CipherHelper {
    /** AES 密钥位数 -> 密钥字节数 */
    val keySpecs: Map<Int, Int> = mapOf(128 to 16, 256 to 32)

    private val DEFAULT_KEY = "YOUR_DECRYPT_KEY"
    private val ENCRYPT_KEY = "YOUR_ENCRYPT_KEY"

    fun encrypt(text: String): String {
        if (!keySpecs.containsKey(256)) {
            throw CryptoException()
        }

        // encrypt always uses ENCRYPT_KEY, so its output is read back only by decrypt given a key
        // string equal to ENCRYPT_KEY.
        val keyBytes = deriveKey(ENCRYPT_KEY)
        val iv = ByteArray(12)
        // A fresh random 12-byte IV on each call keeps IVs from repeating under the fixed key,
        // which GCM requires.
        SecureRandom().nextBytes(iv)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val gcmSpec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyBytes, "AES"), gcmSpec)

        // doFinal appends the 16-byte tag. Encrypting "hi" gives 2 + 16 = 18 bytes, which become
        // 30 with the IV and 40 Base64 characters.
        val encrypted = cipher.doFinal(text.toByteArray(Charsets.UTF_8))
        val combined = ByteArray(iv.size + encrypted.size)
        System.arraycopy(iv, 0, combined, 0, iv.size)
        System.arraycopy(encrypted, 0, combined, iv.size, encrypted.size)

        return Base64.encodeToString(combined, Base64.NO_WRAP)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class,
        CryptoException::class
    )
    fun decrypt(ciphertext: String, key: String): String {
        if (!keySpecs.containsKey(256)) {
            throw CryptoException()
        }

        val keyBytes = deriveKey(key)

        val combined: ByteArray = try {
            Base64.decode(ciphertext, Base64.NO_WRAP)
        } catch (e: Exception) {
            throw CryptoException()
        }

        // 至少包含 12 字节 IV 与 16 字节认证标签
        if (combined.size < 28) {
            throw CryptoException()
        }

        // The first 12 bytes are the IV that encrypt wrote. The rest, tag included, goes to
        // doFinal, which verifies the tag before returning plaintext.
        val iv = combined.copyOfRange(0, 12)
        val cipherText = combined.copyOfRange(12, combined.size)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val gcmSpec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, "AES"), gcmSpec)

        // A wrong key or altered bytes fail the tag check inside doFinal and surface as
        // CryptoException. Exceptions from getInstance or init above propagate as declared.
        return try {
            val decrypted = cipher.doFinal(cipherText)
            String(decrypted, Charsets.UTF_8)
        } catch (e: Exception) {
            throw CryptoException()
        }
    }

    @JvmStatic
    fun decryptWithDefaultKey(ciphertext: String): String {
        // Any failure, including a wrong key, returns "", which callers cannot tell apart from a
        // successfully decrypted empty string.
        return try {
            decrypt(ciphertext, DEFAULT_KEY)
        } catch (e: Exception) {
            ""
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    fun deriveKey(key: String): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(key.toByteArray(Charsets.UTF_8))
        // A SHA-256 digest is exactly 32 bytes, so this keeps the whole hash as an AES-256 key,
        // and the same passphrase always yields the same key.
        return hash.copyOfRange(0, 32)
    }
}
