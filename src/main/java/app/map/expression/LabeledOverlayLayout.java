/*
 * Subclass of ExpressionBuilder that adds nothing beyond passing its text to the superclass.
 */
package app.map.expression;

public final class LabeledOverlayLayout extends ExpressionBuilder {

    /**
     * @param labelText 传给父类的文本
     */
    public LabeledOverlayLayout(String labelText) {
        super(labelText);
    }
}
