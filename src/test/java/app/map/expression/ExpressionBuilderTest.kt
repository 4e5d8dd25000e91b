/*
 * Builds a match expression from an input, a literal label list, an output value and the same
 * literal as fallback, then compares its toString with the expected JSON array text.
 */
package app.map.expression

import org.junit.Assert.assertEquals
import org.junit.Test

class ExpressionBuilderTest {
    @Test
    fun matchUnwrapsLiteralLabelsOnly() {
        val labels = ExpressionBuilder("literal").apply { addExpression(Expression(listOf("a", "b"))) }.build()
        val match = ExpressionBuilder("match").apply {
            addExpression(Expression("input"))
            addExpression(labels)
            addExpression(Expression(1.0))
            addExpression(labels)
        }.build()
        // The label at index 1 loses its "literal" wrapper; the fallback (last) keeps it.
        assertEquals("[\"match\",\"input\",[\"a\",\"b\"],1.0,[\"literal\",[\"a\",\"b\"]]]", match.toString())
    }
}
