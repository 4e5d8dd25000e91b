/*
 * Static attribute id arrays grouped for toolbar, button and card styling. When such an array is
 * passed to obtainStyledAttributes, each value is read back at its own index in the TypedArray, so
 * entries must not be reordered without changing the matching reads.
 */
package app.navigate;

public abstract class StyleableIds {
    public static final int[] TOOLBAR_ATTRS = {
            2130903120,
            2130903121,
            2130903493,
            2130903494,
            2130903495,
            2130903496,
            2130904364
    };

    public static final int[] BUTTON_ATTRS = {
            2130904321,
            2130904325,
            2130904326,
            2130904327,
            2130904379,
            2130904405,
            2130904406,
            2130904635,
            2130904673,
            2130904674,
            2130904678
    };

    public static final int[] CARD_ATTRS = {
            2130903885,
            2130904111,
            2130904186,
            2130904198,
            2130904199,
            2130904291,
            2130904324,
            2130904328,
            2130904489,
            2130904490,
            2130904491,
            2130904492
    };

}
