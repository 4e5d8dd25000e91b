// Stands in for MPAndroidChart (not served; a renderer): a plain view that keeps the chart's data and
// settings and draws nothing. A touch (and a drag, when enabled) selects the entry of the first line nearest in x to the touched
// fraction of the width and tells the value-selected listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {
    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground;
    private OnChartValueSelectedListener listener;

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public LineData getData() { return data; }
    public void setData(LineData data) { this.data = data; }
    public void clear() { data = null; invalidate(); }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    /**
     * Only kept: this stub never draws it, while MPAndroidChart draws this text whenever the chart
     * has no data.
     */
    public void setNoDataText(String text) { noDataText = text; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    /**
     * The duration is ignored: this stub only redraws, while MPAndroidChart animates the line in
     * along x over that time.
     */
    public void animateX(int durationMillis) { invalidate(); }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || listener == null || data == null || data.getDataSets().isEmpty()) return false;
        List<Entry> entries = data.getDataSets().get(0).getEntries();
        if (entries.isEmpty() || getWidth() == 0) return false;
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && !(action == MotionEvent.ACTION_MOVE && dragEnabled)) return true;
        float minX = entries.get(0).getX();
        float maxX = entries.get(entries.size() - 1).getX();
        float x = minX + (maxX - minX) * Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        Entry nearest = entries.get(0);
        for (Entry e : entries) {
            if (Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) nearest = e;
        }
        // This stub never calls onNothingSelected, while MPAndroidChart calls it when a tap finds
        // no value or hits the already highlighted one.
        listener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), 0));
        return true;
    }
}
