package connection

import app.status.ConnectionCallbacks
import app.status.ConnectionFailedListener

/** Listens to a client's connection and to its failure. */
interface ConnectionManager : ConnectionCallbacks, ConnectionFailedListener
