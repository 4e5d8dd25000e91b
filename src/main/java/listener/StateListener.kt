package listener

/** Marks a listener of a state change. */
interface StateListener
