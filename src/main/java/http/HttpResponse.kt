package http

/** An HTTP reply with its status code and body text. */
typealias HttpResponse = app.location2.TextResponse
