// Stands in for MPAndroidChart (not served): the chart's description text, kept, not drawn.
package com.github.mikephil.charting.components;

/**
 * Has no text, unlike MPAndroidChart's Description.
 */
public class Description extends ComponentBase {}
