/*
 * Keeps a verified disk cache of region boundary packages, with one directory per package id.
 * fetchBoundary validates the descriptor and returns a cached file whose version, size and
 * checksum match. Otherwise it downloads to a staging file, checks its length and SHA-256, moves
 * it into place and records it in metadata.json, which keeps two versions. If the download fails,
 * an older verified version is returned and marked stale. One mutex serializes fetchBoundary and
 * loadStaleBoundary, so their metadata reads and rewrites never interleave.
 */
package app.boundary

import app.debug.DebugSettings
import app.location2.AppLogger
import app.location2.NetworkTasks
import app.model.BoundaryPackageDescriptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import kotlin.coroutines.suspendCoroutine

internal object RegionBoundaryCache {
    /**
     * The lock is held across the whole fetch, including the network download. A slow download
     * therefore holds up other callers of fetchBoundary and loadStaleBoundary until it finishes.
     */
    private val mutex = Mutex()

    suspend fun fetchBoundary(request: BoundaryPackageDescriptor): BoundaryPackageResult = mutex.withLock {
        // This runs before any disk or network access, so an invalid descriptor only throws
        // IllegalArgumentException.
        validateRequest(request)
        withContext(Dispatchers.IO) {
            try {
                findCachedFile(request)?.let { file ->
                    AppLogger.info("Boundary cache hit: ${request.id} ${request.version}")
                    return@withContext BoundaryPackageResult(file, stale = false)
                }
            } catch (e: Exception) {
                AppLogger.warn("Boundary cache validation failed, redownloading: ${request.id} ${request.version}")
            }
            try {
                BoundaryPackageResult(downloadRegion(request), stale = false)
            } catch (error: Exception) {
                AppLogger.error("Boundary download failed for ${request.id}: ${error.message}")
                // The fallback uses only a version other than the requested one. If none verifies,
                // the original download error is rethrown.
                val staleFile = findStaleFile(request.id, request.version) ?: throw error
                AppLogger.error("Using stale boundary cache: ${request.id}")
                BoundaryPackageResult(staleFile, stale = true)
            }
        }
    }

    private suspend fun downloadRegion(request: BoundaryPackageDescriptor): File {
        val started = System.currentTimeMillis()
        val directory = regionDirectory(request.id)
        val temp = File(directory, "${UUID.randomUUID()}.download")
        try {
            val downloadedSize = downloadTo(request.url, temp)
            // A negative count from the download callback is taken as unknown and skips this
            // check. The file length is still compared on the next line.
            if (downloadedSize >= 0 && downloadedSize != request.size) {
                throw IllegalStateException("Region boundary response size mismatch")
            }
            if (temp.length() != request.size) throw IllegalStateException("Region boundary file size mismatch")
            if (fileSha256(temp) != request.sha256) throw IllegalStateException("Region boundary checksum mismatch")

            // The file name comes from the hash of the version, so the same version always maps to
            // the same name and the version text never appears in the path.
            val fileName = "${sha256Hex(request.version)}.bin"
            val target = File(directory, fileName)
            if (target.exists() && !target.delete())
                throw IllegalStateException("Unable to replace city boundary cache")
            // renameTo can fail, for example across file systems, so the file is copied instead
            // and the staging copy removed.
            if (!temp.renameTo(target)) {
                temp.copyTo(target)
                if (!temp.delete()) AppLogger.warn("Unable to remove boundary staging file")
            }

            val metadata = readMetadata(directory)
            // Any earlier record of the same version is replaced. The new record goes first, so
            // the list runs newest first.
            val records = (metadata?.records ?: listOf())
                .filterNot { it.version == request.version }
                .toMutableList()
            records.add(0, BoundaryCacheRecord(
                version = request.version,
                size = request.size,
                fileName = target.name,
                sha256 = request.sha256,
                createdAt = System.currentTimeMillis()
            ))
            // Only the first two records are kept. With records [v3, v2, v1], v1 leaves the
            // metadata, and its file is deleted after the new metadata is written.
            val removed = records.drop(2)
            writeMetadata(BoundaryCacheMetadata(request.id, records.take(2)), directory)
            removed.forEach { File(directory, it.fileName).delete() }

            val elapsed = System.currentTimeMillis() - started
            AppLogger.info("Boundary download ready: ${request.id}, ${request.size} bytes, ${elapsed} ms")
            return target
        } finally {
            // The staging file is removed on failed checks too. After a successful rename it no
            // longer exists.
            if (temp.exists()) temp.delete()
        }
    }

    private suspend fun downloadTo(url: String, file: File): Long {
        // Requesting an identity encoding asks for an uncompressed body, so byte counts can match
        // request.size. ResumeCallback kind 0 resumes with the reported count, and kind 1 resumes
        // with an exception.
        return suspendCoroutine { continuation ->
            NetworkTasks.downloadFile(
                url,
                file.absolutePath,
                mapOf("Accept-Encoding" to "identity"),
                ResumeCallback(0, continuation),
                ResumeCallback(1, continuation)
            )
        }
    }

    private fun findCachedFile(request: BoundaryPackageDescriptor): File? {
        val directory = regionDirectory(request.id)
        // A record matches only when version, size and checksum all equal the request. A missing
        // or unreadable metadata.json gives null, which counts as a plain miss.
        val record = readMetadata(directory)?.records?.firstOrNull {
            it.version == request.version && it.size == request.size && it.sha256 == request.sha256
        } ?: return null
        return validateCachedFile(record, directory)
    }

    private fun findStaleFile(packageId: String, currentVersion: String): File? {
        val directory = regionDirectory(packageId)
        // Records are tried newest first by createdAt, skipping the requested version. Validation
        // errors are swallowed per record, so a corrupt file just moves on to the next one.
        return readMetadata(directory)?.records.orEmpty()
            .sortedByDescending { it.createdAt }
            .filterNot { it.version == currentVersion }
            .firstNotNullOfOrNull { runCatching { validateCachedFile(it, directory) }.getOrNull() }
    }

    /**
     * This never returns null; it throws instead. Length is checked before hashing, so a
     * wrong-sized file is rejected without being read.
     */
    private fun validateCachedFile(record: BoundaryCacheRecord, directory: File): File? {
        val file = File(directory, record.fileName)
        if (!file.isFile || file.length() != record.size) throw IllegalArgumentException("Region boundary file size mismatch")
        if (fileSha256(file) != record.sha256) throw IllegalArgumentException("Region boundary checksum mismatch")
        return file
    }

    private fun fileSha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // The file is hashed in 64 KiB chunks rather than loaded whole.
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Produces lowercase hex, the only form validateRequest accepts for request.sha256.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private fun validateRequest(request: BoundaryPackageDescriptor) {
        if (request.id.isEmpty() || request.version.isEmpty() || request.size <= 0)
            throw IllegalArgumentException("Invalid region boundary package")
        // This requires exactly 64 lowercase hex characters. Uppercase digests are rejected, not
        // normalized.
        if (request.sha256.length != 64 || request.sha256.any { it !in '0'..'9' && it !in 'a'..'f' })
            throw IllegalArgumentException("Invalid region boundary checksum")
        if (!request.url.startsWith("https://", true))
            throw IllegalArgumentException("Invalid region boundary URL")
    }

    private fun regionDirectory(packageId: String): File {
        val cacheDir = com.bumptech.glide.e_2.m().cacheDir
        // The directory name is the SHA-256 hex of the id, so any id gives a fixed-length name.
        // The directory is created on demand, and failing to create it throws.
        return File(cacheDir, "RegionBoundaries/" + sha256Hex(packageId)).apply {
            if (!exists() && !mkdirs()) throw IllegalStateException("Unable to create region boundary cache")
        }
    }

    private fun readMetadata(directory: File): BoundaryCacheMetadata? {
        return runCatching {
            DebugSettings.json.decodeFromString(
                BoundaryCacheMetadata.serializer(),
                File(directory, "metadata.json").readText()
            )
        }.getOrNull()
    }

    private fun writeMetadata(metadata: BoundaryCacheMetadata, directory: File) {
        val target = File(directory, "metadata.json")
        val temp = File(directory, "metadata.json.tmp")
        // The data goes to a temporary file first, so a failure during writeText leaves the old
        // metadata.json in place.
        File(temp.path).writeText(DebugSettings.json.encodeToString(BoundaryCacheMetadata.serializer(), metadata))
        if (target.exists() && !target.delete()) throw IllegalStateException("Unable to replace region boundary metadata")
        if (!temp.renameTo(target)) {
            File(temp.path).copyTo(target)
            temp.delete()
        }
    }

    private fun sha256Hex(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray())
            .joinToString("") { "%02x".format(it) }

    /** An older verified copy of a package (not its requested version), or null when none is kept. */
    suspend fun loadStaleBoundary(request: BoundaryPackageDescriptor): File? = mutex.withLock {
        // This is the same lookup as the download-failure fallback, without touching the network.
        withContext(Dispatchers.IO) { findStaleFile(request.id, request.version) }
    }
}
