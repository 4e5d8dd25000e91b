package gallery

/** Opens the sheet of the gallery photos taken while a trail was walked. */
typealias TrailPhotoLoader = app.trail2.PhotoPickerLauncher
