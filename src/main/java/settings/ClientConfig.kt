package settings

/** The settings a client is built with. */
class ClientConfig
