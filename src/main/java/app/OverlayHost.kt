package app

/** Marks a layout that hosts overlays drawn over its content (app.ui2.BaseOverlayLayout). */
interface OverlayHost
