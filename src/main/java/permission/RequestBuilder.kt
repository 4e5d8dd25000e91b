package permission

/** The detail page's photo-adding helper, under the name the page's permission step uses. */
typealias RequestBuilder = photos.RequestBuilder
