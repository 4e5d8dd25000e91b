/*
 * Holds the header's views as public final fields, each found by id under root once in the
 * constructor. Callers read the fields directly. getBottom reports the root's bottom edge, so
 * other views can be placed relative to the panel.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvefen.hikely.R;

/**
 * The navigate screen's header panel: the track's figures, the play/next toggle, the hold button
 * and the account, GPS, minimise and close buttons.
 */
public final class HeaderBinding implements holder.BindingHolder {
    public final View root;
    public final TextView loginText;
    public final ImageView loginIcon;
    public final View closeButton;
    public final ImageView toggleIcon;
    public final TextView toggleText;
    public final View gpsButton;
    public final TextView gpsText;
    public final View minimizeButton;
    public final View holdButton;
    public final TextView countText;
    public final TextView distanceValue;
    /**
     * The distance is shown in two views, one for the number and one for its unit.
     */
    public final TextView distanceUnit;
    public final TextView ascentText;
    public final TextView descentText;
    public final TextView lastFilteredText;
    public final TextView speedText;
    public final TextView maxSpeedText;
    public final TextView maxValueText;
    public final TextView calorieText;

    /**
     * root must be the inflated header; each lookup searches its subtree, and an id not found
     * leaves that field null.
     */
    public HeaderBinding(View root) {
        this.root = root;
        loginText = root.findViewById(R.id.header_login_text);
        loginIcon = root.findViewById(R.id.header_login_icon);
        closeButton = root.findViewById(R.id.header_close);
        toggleIcon = root.findViewById(R.id.header_toggle_icon);
        toggleText = root.findViewById(R.id.header_toggle_text);
        gpsButton = root.findViewById(R.id.header_gps_button);
        gpsText = root.findViewById(R.id.header_gps_text);
        minimizeButton = root.findViewById(R.id.header_minimize);
        holdButton = root.findViewById(R.id.header_hold_button);
        countText = root.findViewById(R.id.header_count);
        distanceValue = root.findViewById(R.id.header_distance_value);
        distanceUnit = root.findViewById(R.id.header_distance_unit);
        ascentText = root.findViewById(R.id.header_ascent);
        descentText = root.findViewById(R.id.header_descent);
        lastFilteredText = root.findViewById(R.id.header_last_filtered);
        speedText = root.findViewById(R.id.header_speed);
        maxSpeedText = root.findViewById(R.id.header_max_speed);
        maxValueText = root.findViewById(R.id.header_max_value);
        calorieText = root.findViewById(R.id.header_calorie);
    }

    /** The panel's bottom edge in its parent. */
    public int getBottom() {
        // View.getBottom is in pixels relative to the parent and stays 0 until the first layout
        // pass.
        return root.getBottom();
    }
}
