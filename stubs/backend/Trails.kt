// Part of the backend stand-in (BackendServer): a trail's detail and its track file, and a trail's
// deletion by its owner, on the server's stored trails.
package backend

import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The trail actions at the trail URL; null for any other call. */
fun BackendServer.trailActions(call: BackendServer.Call): JSONObject? {
    if (call.path != "/trail") return null
    val trail = trails.firstOrNull { it.optString("Id") == call.data.optString("Id") }
    return when (call.act) {
        // "trail-rt" is the owner's uncached read after a change: the same stored trail
        "trail", "trail-rt" -> {
            if (trail == null) return fail(404, "No such trail")
            val sign = sha1(trail.toString())
            if (call.form.queryParameter("Sign") == sign) JSONObject().put("RetCode", 304).put("Sign", sign)
            else ok(trailDetail(trail)).put("Sign", sign)
        }
        "delete_trail" -> {
            val user = user(call.data) ?: return fail(401, "Not signed in")
            if (trail == null) return fail(404, "No such trail")
            if (trail.optString("UserId") != user.optString("Id")) return fail(403, "Not your trail")
            trails.remove(trail)
            save("trails")
            ok()
        }
        else -> null
    }
}

/**
 * The trail as the detail page reads it: its points are not in the reply but in its track file
 * (written here when missing), whose name the reply's "Track" carries encrypted.
 */
private fun BackendServer.trailDetail(trail: JSONObject): JSONObject {
    val detail = JSONObject(trail.toString())
    val points = detail.remove("Coordinates") as org.json.JSONArray? ?: return detail
    val id = trail.getString("Id")
    val name = "$id-${sha1(points.toString()).take(8)}.trk"
    val file = File(dataDir, "res/track/${if (id.length < 2) "xx" else "${id[1]}${id[id.length - 2]}".lowercase()}/$name")
    if (!file.exists()) writeTrack(file, name, id, JSONObject().put("CordSys", trail.optInt("CordSys")).put("Coordinates", points).put("Version", 1))
    return detail.put("Track", encryptName(name, id))
}

/**
 * The track file that the app's package loader unpacks: a zip (AES-encrypted with the password
 * that the loader derives from the trail id) holding one entry, named as the file, with the track.
 */
private fun writeTrack(file: File, name: String, trailId: String, track: JSONObject) {
    file.parentFile.mkdirs()
    val password = md5("PACKAGE_SALT" + md5(trailId))
    val params = ZipParameters().apply {
        isEncryptFiles = true
        encryptionMethod = EncryptionMethod.AES
        fileNameInZip = name
    }
    ZipFile(file, password.toCharArray()).addStream(track.toString().byteInputStream(), params)
}

/** The track's file name as the app decrypts it: AES-GCM (12-byte IV first, Base64) under the trail's key. */
private fun encryptName(name: String, trailId: String): String {
    val key = md5("lm^C*1hb" + Base64.getEncoder().encodeToString(trailId.toByteArray()) + "l5sqTPkM")
    val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()), "AES"), GCMParameterSpec(128, iv))
    return Base64.getEncoder().encodeToString(iv + cipher.doFinal(name.toByteArray()))
}

private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
