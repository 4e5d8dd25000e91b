// Stands in for Mapbox's map SDK (renderer): the location component's compass engine, which holds
// the orientation provider it reads.
package editing

class EditListBinding(val provider: Any?)
