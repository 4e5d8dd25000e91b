/*
 * A shared set held weakly, whose entries drop out once nothing else references them.
 */
package app.status;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ClientRegistry {
    public static final Set registered = Collections.newSetFromMap(new WeakHashMap());
}
