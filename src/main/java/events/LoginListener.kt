package events

/** The slot CallbackExecutor keeps for a listener of login changes. */
interface LoginListener
