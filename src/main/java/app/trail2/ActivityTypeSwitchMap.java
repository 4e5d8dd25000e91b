/*
 * Builds a static lookup array with one slot per SelectionResult constant, where slot 2 holds 1
 * and every other slot stays 0.
 */
package app.trail2;

import app.boundary.SelectionResult;

public abstract class ActivityTypeSwitchMap
{
    public static final int[] $SwitchMap$app$boundary$ActivityType;

    static
    {
        int[] map = new int[SelectionResult.values().length];
        try
        {
            map[2] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        $SwitchMap$app$boundary$ActivityType = map;
    }
}
