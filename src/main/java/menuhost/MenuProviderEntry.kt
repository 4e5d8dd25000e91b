package menuhost

/** One of the menu providers a toolbar's menu host asks in turn. */
typealias MenuProviderEntry = androidx.core.view.MenuProvider
