package app.map2

/** The pages that hold their binding while the view lives: the same base as [TitledFragment]. */
typealias BaseFragment2<B> = TitledFragment<B>
