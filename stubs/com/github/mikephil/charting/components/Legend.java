// Stands in for MPAndroidChart (not served): the chart's legend, kept, not drawn.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {}
