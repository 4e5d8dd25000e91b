// Stands in for Mapbox's map SDK (renderer): a gesture listener the gestures plugin holds.
package listeners

interface Holder
