package app.trail

import app.boundary.PermissionCallback
import app.model.Trail

/** The detail more-menu's signed-in actions by [code], as [TrailActionCallback] runs them. */
class ReportAction(code: Int, trail: Trail, owner: TrailDetailFragment) : PermissionCallback by TrailActionCallback(code, trail, owner)
