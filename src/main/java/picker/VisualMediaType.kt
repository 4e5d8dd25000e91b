/*
 * Two singletons; a when over the sealed interface needs no else branch.
 */
package picker

/** What a media picker offers: images only, or all media. */
sealed interface VisualMediaType

object ImageOnly : VisualMediaType

object AllMedia : VisualMediaType
