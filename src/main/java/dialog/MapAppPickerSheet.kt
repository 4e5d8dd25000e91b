package dialog

/** The sheet that picks a map app to navigate to a place (args title, dest_name, lat, lng). */
typealias MapAppPickerSheet = app.trail2.NavigationAppsFragment
