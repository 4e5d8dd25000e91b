package widget

/** A view whose layout FailureLogTask(11, view) requests again after the current pass. */
typealias RelayoutView = android.view.View
