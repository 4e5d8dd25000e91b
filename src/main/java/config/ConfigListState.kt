package config

/** A loaded configuration list and the message of the last failed load, if any. */
data class ConfigListState(val items: List<Any?> = emptyList(), val error: String? = null)
