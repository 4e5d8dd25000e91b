package app.result

/** The lifecycle step (start, resume, pause, stop) handed to ResultHolder's handlers. */
class StorageUtils
