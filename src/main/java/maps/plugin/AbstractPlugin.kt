/*
 * Base class for plugins whose identity is only their plugin id. Two plugins are equal when they
 * have the same runtime class and equal pluginId, the hash uses only pluginId, and pluginInstance
 * affects only toString.
 */
package maps.plugin

public abstract class AbstractPlugin(
    val pluginId: String,
    val pluginInstance: PluginInstance?
) {

    final override fun toString(): String {
        return "pluginId = $pluginId, pluginInstance = ${pluginInstance?.javaClass}"
    }

    final override fun hashCode(): Int {
        return 31 + pluginId.hashCode()
    }

    final override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other == null || javaClass != other.javaClass -> false
            (other as AbstractPlugin).pluginId != pluginId -> false
            else -> true
        }
    }
}
