/*
 * Feeds the four arguments of an rgba colour expression to a builder, red first.
 */
package colors

import android.graphics.Color
import app.map.expression.Expression
import app.map.expression.ExpressionBuilder

/** Fills an "rgba" expression with the red, green and blue of [color] and the [alpha] fraction. */
class ColorFunction(val alpha: Double, val color: Int) : (ExpressionBuilder) -> Unit {
    /**
     * The colour's own alpha byte is ignored: 0x80FF0000 with alpha 0.5 gives 255, 0, 0, 0.5.
     */
    override fun invoke(builder: ExpressionBuilder) {
        builder.addExpression(Expression(Color.red(color).toDouble()))
        builder.addExpression(Expression(Color.green(color).toDouble()))
        builder.addExpression(Expression(Color.blue(color).toDouble()))
        builder.addExpression(Expression(alpha))
    }
}
