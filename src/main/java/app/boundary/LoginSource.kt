package app.boundary

/** How the user signed in; its ordinal is stored under "login_src_key". */
enum class LoginSource { GOOGLE, EMAIL, APPLE }
