/*
 * Wraps plain values, and operator-plus-argument lists, as Mapbox bindgen Values. The same data is
 * also kept in the Kotlin-side value field for most scalars, maps, lists and literal expressions.
 * ExpressionBuilder is the usual way to get the operator form.
 */
package app.map.expression

import com.bumptech.glide.e_2
import com.mapbox.bindgen.Value

class Expression : Value {
    /**
     * Null for the Boolean constructor and for any builder whose operator is not "literal".
     */
    var value: Any? = null

    /**
     * Produces the array [operator, arg1, arg2, ...]. For ["literal", [1, 2]] the last argument's
     * value (the list) is copied into value.
     */
    constructor(expressionBuilder: ExpressionBuilder) : super(
        buildList {
            add(Value(expressionBuilder.operator))
            addAll(expressionBuilder.arguments)
        },
    ) {
        if (expressionBuilder.operator == "literal") {
            // Throws NoSuchElementException if a "literal" builder has no arguments.
            value = expressionBuilder.arguments.last().value
        }
    }

    constructor(value: Boolean) : super(value)

    constructor(value: Double) : super(value) {
        this.value = value
    }

    constructor(value: Long) : super(value) {
        this.value = value
    }

    constructor(value: String) : super(value) {
        this.value = value
    }

    constructor(value: HashMap<String, Value>) : super(value) {
        this.value = value
    }

    constructor(value: List<*>) : super(value.map { e_2.D(it) }) {
        this.value = value
    }
}
