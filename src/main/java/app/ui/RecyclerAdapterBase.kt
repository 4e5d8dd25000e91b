package app.ui

import androidx.recyclerview.widget.RecyclerView

/** A list adapter over the app's row holders. */
abstract class RecyclerAdapterBase : RecyclerView.Adapter<RecyclerItemHolder>()
