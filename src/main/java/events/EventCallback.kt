package events

/** Marks adapter.CompositeCallback as a listener of the events it is registered for. */
interface EventCallback
