package app.boundary

/** Told whether the e-mail sign-up it opened made an account: the login's own callback. */
typealias OnEmailSignupListener = PermissionCallback
