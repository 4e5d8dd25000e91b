package app.boundary

/** The two-argument reply handler as the trail page and the list deletion name it: kind 2 a form POST's reply, 5 and above a trail page. */
typealias ResultHandler = CameraListener
