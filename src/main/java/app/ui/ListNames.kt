package app.ui

import app.map.search.TrailListFragment
import app.map.search.TrailPageLoader

/** The page loader of a trail list page, under the name ScrollListener(1) reads it by. */
internal val TrailListFragment.viewModel: TrailPageLoader get() = loader!!
