/*
 * Collects child expressions under one operator name and turns them into an Expression. For
 * "match" it first rewrites the label slots so that literal-wrapped arrays become plain arrays.
 * Arguments must all be added before build is called.
 */
package app.map.expression

import com.mapbox.bindgen.Value

open class ExpressionBuilder(val operator: String) {
    /**
     * Kept in the order added. The order matters for "match", where a slot's index decides whether
     * it is a label.
     */
    val arguments: ArrayList<Expression> = arrayListOf()

    fun addExpression(expression: Expression) {
        arguments.add(expression)
    }

    fun build(): Expression {
        if (operator == "match") {
            val builder = ExpressionBuilder("match")
            // For match [input, label1, out1, label2, out2, fallback], the indexes run 0..5. Only
            // 1 and 3 are treated as labels. Index 5 is odd but is the fallback, so it is
            // excluded.
            val lastIndex = arguments.size - 1
            for ((index, item) in arguments.withIndex()) {
                var builderItem = item
                // Match labels wrapped in a "literal" expression are unwrapped to their plain array
                if (index % 2 == 1 && index != lastIndex) {
                    // A literal expression's contents is the list [Value("literal"), payload].
                    // That is why the first element is the operator name and the last is the
                    // wrapped array.
                    val items = builderItem.contents
                    if (items is List<*>) {
                        val castedItems = items as List<Value>
                        val literal = castedItems.first().contents as? String
                        if ("literal" == literal) {
                            val content = castedItems.last().contents
                            builderItem = if (content is List<*>) {
                                // Non-list payloads, such as a literal string, keep the original
                                // wrapped item.
                                Expression(content as List<Value>)
                            } else {
                                builderItem
                            }
                        }
                    }
                }
                builder.addExpression(builderItem)
            }
            return Expression(builder)
        }
        // Any operator other than "match" is wrapped as is, with no rewriting.
        return Expression(this)
    }
}
