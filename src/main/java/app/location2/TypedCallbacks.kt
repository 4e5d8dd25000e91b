package app.location2

import app.request.ApiRequest

/**
 * fetchNetwork and postForm for handlers typed by what they get: an error handler that returns a
 * value, and a success handler that takes the body as a String (with the from-cache flag, or with
 * the decrypted text).
 */
fun NetworkTasks.fetchNetwork(request: ApiRequest, errorCallback: (Any?) -> Any?, successCallback: (String, Any?) -> Unit) =
    fetchNetwork(request, { errorCallback(it) }) { body, cached -> successCallback(body as String, cached) }

fun NetworkTasks.postForm(request: ApiRequest, errorCallback: (Any?) -> Any?, successCallback: (String, String) -> Unit) =
    postForm(request, { errorCallback(it) }) { body, text -> successCallback(body as String, text as String) }
