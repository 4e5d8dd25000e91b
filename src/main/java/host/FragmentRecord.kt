package host

import android.os.Bundle
import androidx.savedstate.SavedStateRegistryController

/** A page's saved-state controller and the state still to restore into it; FailureLogTask(9, record) restores it once. */
class FragmentRecord(val stateOwner: SavedStateRegistryController, var savedState: Bundle?)
