/*
 * Downloads, unpacks and reads trail packages. downloadPackage hands the work to a background
 * BoundaryLoadTask on the loader's thread pool. installPackage unzips an archive into the
 * directory held in the password field, then passes the metadata file to loadMetadata, which
 * decodes it as a Track. Both installPackage and loadMetadata report to the caller through a
 * Result, with failures mapped to BoundaryError subtypes.
 */
package app.boundary

import app.callbacks.Callback
import app.location2.DirHelper
import app.model.Track
import app.res.StringResources
import java.io.File
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import net.lingala.zip4j.ZipFile

class BoundaryPackageLoader {
    /**
     * Returns at once. The result reaches onComplete only through the BoundaryLoadTask, which also
     * receives this loader.
     */
    fun downloadPackage(trailId: String, version: String, url: String, onComplete: Callback) {
        executor.execute(BoundaryLoadTask(this, trailId, version, url, onComplete))
    }

    /**
     * Runs on the calling thread. An exception from hashing or unzipping becomes an UnzipError
     * carrying its message, or "Unzip failed" if there is none, and loadMetadata is then skipped.
     */
    fun installPackage(packagePath: String, metadataPath: String, password: String, callback: (Result<Track>) -> Unit) {
        try {
            // The archive password is derived from the salted MD5 of the given password
            val zipPassword = StringResources.digest("PACKAGE_SALT" + StringResources.digest(password, "MD5"), "MD5")
            // Extracts into the directory stored in the password field, not into one derived from
            // packagePath. loadMetadata runs only after extraction, so metadataPath may name an
            // extracted file.
            unzip(packagePath, this.password, zipPassword)
            loadMetadata(metadataPath, callback)
        } catch (e: Exception) {
            callback(Result.failure(UnzipError(e.message ?: "Unzip failed")))
        }
    }

    companion object {
        @Volatile @JvmField var instance: BoundaryPackageLoader? = null

        @JvmStatic
        fun getInstance(): BoundaryPackageLoader = instance ?: synchronized(this) { instance ?: BoundaryPackageLoader().also { instance = it } }

        fun unzip(path: String, outputPath: String, password: String) {
            val zipFile = ZipFile(File(path))
            // The password is only needed when an entry is encrypted
            if (zipFile.isEncrypted) {
                zipFile.setPassword(password.toCharArray())
            }
            zipFile.extractAll(outputPath)
        }
    }

    /**
     * Unknown keys in the metadata JSON are skipped instead of failing the decode.
     */
    val json = Json { ignoreUnknownKeys = true }
    val trackName = DirHelper.ensureSubDir(3, "Track")
    val password = DirHelper.getCategoryDir(4)
    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent downloads do not
     * queue behind one another.
     */
    val executor = Executors.newCachedThreadPool()

    /**
     * A missing file yields BoundaryError.Missing. A BoundaryError thrown during decoding passes
     * through unchanged, and any other exception becomes ParseError with its message, or "Parse
     * error" if there is none.
     */
    fun loadMetadata(metadataPath: String, onComplete: (Result<Track>) -> Unit) {
        try {
            val file = File(metadataPath)
            if (!file.exists()) {
                onComplete(Result.failure(BoundaryError.Missing))
                return
            }
            val content = file.readText(Charsets.UTF_8)
            val metadata = json.decodeFromString(Track.serializer(), content)
            onComplete(Result.success(metadata))
        } catch (e: BoundaryError) {
            onComplete(Result.failure(e))
        } catch (e: Exception) {
            onComplete(Result.failure(ParseError(e.message ?: "Parse error")))
        }
    }
}

/** Deletes the downloaded trail packages (under the Track folder); unpacked ones stay. */
fun BoundaryPackageLoader.Companion.clearCache() {
    File(DirHelper.getCategoryDir(3), "Track").deleteRecursively()
}
