package app.map.search

/** The LiveData observer that hands each value to a function, under the name the list dialogs use. */
internal typealias ValueObserver = SwitchObserver
