package errors

import android.os.Parcel

/** Thrown where no branch matches, or where a parcel holds what it should not. */
class ExhaustiveError(message: String? = null, val parcel: Parcel? = null) : RuntimeException(message)
