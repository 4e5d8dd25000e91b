// Stands in for MPAndroidChart (not served): a chart part that can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;
    /**
     * Starts at 0 here, not at MPAndroidChart's black.
     */
    private int textColor;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; }
}
