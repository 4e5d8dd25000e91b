package ipc

/** Marks a handler that resets the state of what it is bound to. */
interface ResetHandler
