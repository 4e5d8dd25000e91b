package expression

import app.map.expression.ExpressionBuilder

/** Builds an "image" expression. */
class ImageExpressionBuilder(operator: String) : ExpressionBuilder(operator)
