/*
 * Keeps the saved trails in memory and on disk. Each trail is a JSON file named by its hash, and
 * an index file lists those hashes in order. Two extra files hold a recording in progress and the
 * trail being followed. The init block rebuilds the list from the index on first access and sorts
 * it by distance. After that, saveTrail and removeTrail change the list, publish a copy through
 * trailsData, and rewrite the trail file and the index, while finishUnfinishedTrail moves the
 * in-progress trail into the list and drops both extra files.
 */
package app.boundary

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.location2.DirHelper
import app.model.Trail
import java.io.File
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * 轨迹缓存文件相关
 */
object TrailStore {
    /** Callers reach the store as TrailStore.instance (Kotlin) and TrailStore.getInstance() (Java). */
    @JvmStatic
    val instance: TrailStore get() = this

    /**
     * encodeDefaults writes fields that are left at their defaults, and ignoreUnknownKeys lets
     * files that carry extra fields still decode instead of throwing.
     */
    private val json = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
    }
    private val trailDir = DirHelper.getCategoryDir(6)
    private const val unfinishedFileName = "UnfinishedTrail.json"
    private const val navigateFileName = "NavigateTrail.json"
    private const val indexFileName = "trails_index.json"
    /**
     * Set from the in-progress file at startup and cleared by finishUnfinishedTrail;
     * saveUnfinishedTrail writes that file but does not set this field.
     */
    var unfinishedTrail: Trail? = null
    private var _navigateTrail: Trail? = null
    val navigateTrail: Trail? get() = _navigateTrail
    /**
     * Always given a copy made with toList, so observers hold a snapshot rather than the list that
     * is being edited.
     */
    private val _trailsSource = MutableLiveData<List<Trail>>()
    val trailsData: LiveData<List<Trail>> = _trailsSource
    private val _currentIdSource = MutableLiveData<String?>()
    val currentIdData: LiveData<String?> = _currentIdSource
    /**
     * The working list, sorted by distance in descending order on load and on each insert;
     * saveIndex writes its order as it stands.
     */
    private val trailList = mutableListOf<Trail>()

    /**
     * 初始化
     */
    init {
        // 加载Trail列表
        try {
            val indexFile = File(trailDir, indexFileName)
            if (indexFile.exists()) {
                val indexJson = indexFile.readText(Charsets.UTF_8)
                // The index holds only hashes, and each hash points to its own trail_hash.json
                // file in the same directory.
                val hashList = json.decodeFromString<List<String>>(indexJson)
                // distinct drops repeated hashes so that no file is loaded twice; a missing or
                // unreadable trail file is skipped and the rest still load.
                hashList.distinct().forEach {
                    val trailFile = File(trailDir, "trail_$it.json")
                    if (trailFile.exists()) {
                        try {
                            val trailJson = trailFile.readText(Charsets.UTF_8)
                            val trail = json.decodeFromString<Trail>(trailJson)
                            trailList.add(trail)
                        } catch (e: Exception) {
                            println("加载单个Trail失败: $e")
                        }
                    }
                }
                // 确保重启后也是按里程排序
                if (trailList.size > 1) trailList.sortByDescending { it.distance }
                // Published only when the index file exists and parses; otherwise trailsData holds
                // no value until the first save or removal.
                _trailsSource.value = trailList.toList()
            }
        } catch (e: Exception) {
            println("加载 Trails 失败: $e")
        }
        // 加载未完成 Trail
        try {
            val unfinished = File(trailDir, unfinishedFileName)
            if (unfinished.exists()) {
                // This local named json shadows the serializer property, which is why the
                // following lines use this.json.
                val json = unfinished.readText(Charsets.UTF_8)
                unfinishedTrail = this.json.decodeFromString<Trail>(json)
                // Navigate Trail
                val navigateTrail = File(trailDir, navigateFileName)
                if (navigateTrail.exists()) this._navigateTrail = this.json.decodeFromString<Trail>(navigateTrail.readText(Charsets.UTF_8))
            }
        } catch (e: Exception) {
            println("加载 未完成Trail 失败: $e")
        }
    }

    /**
     * The name is resolved inside the trail directory; the Boolean that delete returns is ignored,
     * so a file that cannot be removed stays without notice.
     */
    fun deleteFile(fileName: String) {
        val f = File(trailDir, fileName)
        if (f.exists()) try {
            f.delete()
        } catch (e: Exception) {
            println("删除 Trail 失败: $e")
        }
    }

    /**
     * Matches by hash, so every entry with that hash is removed; the index write has no catch
     * here, so an IO error from saveIndex reaches the caller.
     */
    fun removeTrail(trail: Trail) {
        // 从内存列表中移除
        trailList.removeAll { it.hash == trail.hash }
        // Uses setValue, so this method and saveTrail must run on the main thread, unlike
        // notifyMapCoverReady, which posts.
        _trailsSource.value = trailList.toList()

        // 删除对应文件
        val trailFile = File(trailDir, "trail_${trail.hash}.json")
        trailFile.delete()
        // 保存索引
        saveIndex()
    }

    /**
     * 根据 hash 查找指定的 Trail
     */
    fun findTrail(hash: String): Trail? {
        return trailList.find { it.hash == hash }
    }

    /**
     * The extra files and both fields are cleared only after saveTrail returns, so if saving
     * throws they stay in place for another attempt.
     */
    fun finishUnfinishedTrail() {
        unfinishedTrail?.also {
            try {
                saveTrail(it)
                deleteFile(unfinishedFileName)
                deleteFile(navigateFileName)
                unfinishedTrail = null
                _navigateTrail = null
            } catch (e: Exception) {
                println("Trail 暂存失败: ${e.localizedMessage}")
            }
        }
    }

    fun saveNavigateTrail(trail: Trail) {
        try {
            writeTrail(trail, navigateFileName)
        } catch (e: Exception) {
            println("保存nav-trail失败。${e.localizedMessage}")
        }
    }

    /**
     * A known hash replaces its entry in place without re-sorting, while a new one goes to the
     * front and the list is re-sorted. For example, distances [5, 3] plus a new 4 become [4, 5, 3]
     * and then [5, 4, 3], and a new 5 stays ahead of the old 5 because sortByDescending is stable.
     */
    fun saveTrail(trail: Trail) {
        // 保存或更新 Trail
        val existingIndex = trailList.indexOfFirst { it.hash == trail.hash }
        if (existingIndex != -1) {
            trailList[existingIndex] = trail // 替换现有项
        } else {
            trailList.add(0, trail) // 添加到开头
            // 按里程排序
            if (trailList.size > 1) {
                trailList.sortByDescending { it.distance }
            }
        }
        // The list is updated and published before the file is written, so a write that throws
        // still leaves the trail in memory.
        _trailsSource.value = trailList.toList()
        // 记录当前 Trail
        _currentIdSource.value = trail.hash
        // 保存单个 Trail 文件
        writeTrail(trail, "trail_${trail.hash}.json")
        // 保存索引文件
        saveIndex()
    }

    /**
     * Overwrites the whole file and lets exceptions through; the navigate and unfinished savers
     * catch them, but saveTrail does not.
     */
    private fun writeTrail(trail: Trail, fileName: String) {
        val trailString = json.encodeToString(trail)
        val trailDeferred = File(trailDir, fileName)
        trailDeferred.writeText(trailString, Charsets.UTF_8)
    }

    /**
     * 保存 Trail 索引文件
     */
    private fun saveIndex() {
        // Written in the current list order, which is why init sorts again after loading.
        val hashList = trailList.map { it.hash } // 获取所有 Trail 的 hash 列表
        val indexJson = json.encodeToString(hashList) // 将 hash 列表序列化为 JSON
        File(trailDir, indexFileName).writeText(indexJson, Charsets.UTF_8) // 保存到索引文件
    }

    /** A trail's local map cover was drawn: the list is published again so that it shows the cover. */
    fun notifyMapCoverReady(hash: String) {
        // Uses postValue, so it can be called off the main thread; a hash that is not in the list
        // publishes nothing.
        if (trailList.any { it.hash == hash }) _trailsSource.postValue(trailList.toList())
    }

    /**
     * Writes the file only; unfinishedTrail keeps its value until finishUnfinishedTrail clears it
     * or the next init reads the file.
     */
    fun saveUnfinishedTrail(trail: Trail) {
        try {
            writeTrail(trail, unfinishedFileName)
        } catch (e: Exception) {
            println("保存未完成trail失败。${e.localizedMessage}")
        }
    }

    /** The stored trails, in their index order. */
    fun getTrailList(): List<Trail> = trailList

    /** The stop task's names for the two files of a recording in progress, and for clearing the followed trail. */
    fun getUnfinishedFileName() = unfinishedFileName

    /**
     * Pairs with setNavigateTrail(null) when the followed trail is cleared.
     */
    fun getNavigateFileName() = navigateFileName

    /**
     * Changes memory only; the navigate file is written separately through saveNavigateTrail.
     */
    fun setNavigateTrail(trail: Trail?) {
        _navigateTrail = trail
    }
}
