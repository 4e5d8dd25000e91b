/*
 * Keeps a form's sending flag as observable LiveData, starting at false.
 */
package forms

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Whether a form is being sent; DispatchFunction(22, model) clears it when the request ends. */
class SubmitViewModel : ViewModel() {
    val submitting = MutableLiveData(false)
}
