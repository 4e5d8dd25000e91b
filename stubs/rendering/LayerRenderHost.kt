// Stands in for Mapbox's map SDK (renderer): what draws a custom layer (nothing is drawn here).
package rendering

interface LayerRenderHost
