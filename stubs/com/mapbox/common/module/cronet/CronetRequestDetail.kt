// Stands in for Mapbox's map SDK (common, Cronet module): a request's detail that runs the step it was given.
package com.mapbox.common.module.cronet

class CronetRequestDetail(private val step: Runnable) {
    companion object {
        @JvmStatic
        fun a(detail: CronetRequestDetail) = detail.step.run()
    }
}
