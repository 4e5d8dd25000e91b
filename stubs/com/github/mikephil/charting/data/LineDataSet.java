// Stands in for MPAndroidChart (not served): a line's entries and its style settings (kept, not drawn).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color;
    private int valueTextColor;
    /**
     * Starts at 1 here, while MPAndroidChart starts it at 2.5.
     */
    private float lineWidth = 1f;
    private boolean drawValues = true;
    private boolean drawCircles = true;
    private boolean drawFilled;
    private int fillAlpha = 85;
    private int fillColor;
    private int highLightColor;
    private float highlightLineWidth = 0.5f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }
    public String getLabel() { return label; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public float getLineWidth() { return lineWidth; }
    /**
     * Stored as given, while MPAndroidChart limits it to 0–10 and converts it from dp.
     */
    public void setLineWidth(float width) { lineWidth = width; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    public void setFillColor(int color) { fillColor = color; }
    public void setHighLightColor(int color) { highLightColor = color; }
    public void setHighlightLineWidth(float width) { highlightLineWidth = width; }
}
