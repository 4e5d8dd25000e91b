/*
 * Serves two unrelated uses through the same eight Object fields. Four constructors store the
 * views of a list or card item, each putting differently typed views under the same names, so
 * readers must cast each field to the type its constructor received. The Context constructor
 * instead builds seven detectors, each given this instance, and registers them in order in the
 * list held by leadingIcon. It then walks that list once, setting per-type thresholds read from
 * dimension resources or fixed constants.
 */
package app.binding;

import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

public final class ItemHolderBinding implements holder.BindingHolder {
    /**
     * Declared as Object because constructors store a LinearLayout, a MaterialCardView or a
     * MaterialButton here, and a list in the Context form; the same holds for the other fields.
     */
    public final Object itemList;
    public final Object leadingIcon;
    public final Object firstItem;
    public final Object secondItem;
    public final Object thirdItem;
    public final Object fourthItem;
    public final Object lastItem;
    public final Object titleText;

    public ItemHolderBinding(
            LinearLayout itemList,
            ImageView leadingIcon,
            TextView titleText,
            TextView secondItem,
            TextView firstItem,
            TextView thirdItem,
            TextView fourthItem,
            TextView lastItem) {
        this.itemList = itemList;
        this.leadingIcon = leadingIcon;
        this.titleText = titleText;
        this.secondItem = secondItem;
        this.firstItem = firstItem;
        this.thirdItem = thirdItem;
        this.fourthItem = fourthItem;
        this.lastItem = lastItem;
    }

    public ItemHolderBinding(
            MaterialCardView itemList,
            ImageView leadingIcon,
            ImageView lastItem,
            TextView titleText,
            TextView secondItem,
            TextView firstItem,
            TextView thirdItem,
            TextView fourthItem) {
        this.itemList = itemList;
        this.leadingIcon = leadingIcon;
        this.lastItem = lastItem;
        this.titleText = titleText;
        this.secondItem = secondItem;
        this.firstItem = firstItem;
        this.thirdItem = thirdItem;
        this.fourthItem = fourthItem;
    }

    /**
     * In this form the fields hold controls rather than text: secondItem a Button, firstItem a
     * CheckBox, thirdItem a ProgressBar and fourthItem a RecyclerView.
     */
    public ItemHolderBinding(
            LinearLayout rootView,
            ImageButton leadingIcon,
            Button secondItem,
            CheckBox firstItem,
            ProgressBar thirdItem,
            RecyclerView fourthItem,
            LinearLayout itemList,
            LinearLayout lastItem,
            TextView titleText) {
        this.leadingIcon = leadingIcon;
        this.secondItem = secondItem;
        this.firstItem = firstItem;
        this.thirdItem = thirdItem;
        this.fourthItem = fourthItem;
        this.itemList = itemList;
        this.lastItem = lastItem;
        this.titleText = titleText;
    }

    /**
     * In this form itemList, firstItem and thirdItem hold MaterialButtons and lastItem a
     * RecyclerView.
     */
    public ItemHolderBinding(
            LinearLayout rootView,
            MaterialButton itemList,
            ImageView leadingIcon,
            MaterialButton firstItem,
            MaterialButton thirdItem,
            ProgressBar fourthItem,
            RecyclerView lastItem,
            TextView titleText,
            TextView secondItem) {
        this.itemList = itemList;
        this.leadingIcon = leadingIcon;
        this.firstItem = firstItem;
        this.thirdItem = thirdItem;
        this.fourthItem = fourthItem;
        this.lastItem = lastItem;
        this.titleText = titleText;
        this.secondItem = secondItem;
    }

    public ItemHolderBinding(Context context) {
        // This list is empty, so the addAll below adds nothing and itemList starts as an empty
        // list.
        ArrayList list = new ArrayList<>();
        itemList = new ArrayList<>();
        // leadingIcon becomes the registry of detectors that the loop below configures.
        leadingIcon = new ArrayList<>();
        ((ArrayList) itemList).addAll(list);

        firstItem = new detector.AngleDetector(context, this);
        secondItem = new detector.SpanDetector(context, this);
        thirdItem = new detector.ShiftDetector(context, this);
        // This detector is kept only in the registry list, not in a field.
        detector.SideShiftDetector sideShiftDetector = new detector.SideShiftDetector(context, this);
        fourthItem = new detector.TapDetector(context, this);
        lastItem = new detector.MoveDetector(context, this);
        titleText = new detector.BasicDetector(context, this);

        // Register every detector in order
        ((ArrayList) leadingIcon).add(firstItem);
        ((ArrayList) leadingIcon).add(secondItem);
        ((ArrayList) leadingIcon).add(thirdItem);
        ((ArrayList) leadingIcon).add(sideShiftDetector);
        ((ArrayList) leadingIcon).add(fourthItem);
        ((ArrayList) leadingIcon).add(lastItem);
        ((ArrayList) leadingIcon).add(titleText);

        // Apply the default thresholds to each registered detector
        int size = ((ArrayList) leadingIcon).size();
        // The size is read once before the loop, and nothing is added to the list inside it, so
        // each of the seven entries is visited exactly once.
        int index = 0;
        while (index < size) {
            Object item = ((ArrayList) leadingIcon).get(index);
            index++;
            detector.Detector current = (detector.Detector) item;
            // The type checks are independent ifs, not else-ifs, so a detector that is an instance
            // of several of these types gets each matching setting, applied in the order written.
            if (current instanceof detector.ThresholdDetector) {
                detector.ThresholdDetector thresholdDetector = (detector.ThresholdDetector) current;
                // The dimension is read through the detector's own context and resources, so the
                // value is scaled to the current display metrics.
                thresholdDetector.threshold = thresholdDetector.context.getResources().getDimension(2131100460);
            }
            if (current instanceof detector.SpanDetector) {
                detector.SpanDetector spanDetector = (detector.SpanDetector) current;
                spanDetector.spanThreshold = spanDetector.context.getResources().getDimension(2131100456);
            }
            if (current instanceof detector.ShiftDetector) {
                detector.ShiftDetector shiftDetector = (detector.ShiftDetector) current;
                // ShiftDetector and SideShiftDetector read the same dimension resource and get the
                // same maximum angle of 20.
                shiftDetector.pixelThreshold = shiftDetector.context.getResources().getDimension(2131100457);
                shiftDetector.maxAngle = 20.0F;
            }
            if (current instanceof detector.SideShiftDetector) {
                detector.SideShiftDetector sideShift = (detector.SideShiftDetector) current;
                sideShift.pixelThreshold = sideShift.context.getResources().getDimension(2131100457);
                sideShift.maxAngle = 20.0F;
            }
            if (current instanceof detector.TapDetector) {
                detector.TapDetector tapDetector = (detector.TapDetector) current;
                tapDetector.movementThreshold = tapDetector.context.getResources().getDimension(2131100455);
                // Unlike the other limits, this one is a fixed constant of 150, not a resource
                // value.
                tapDetector.timeThreshold = 150L;
            }
            // The angle limit is likewise a fixed 15.3 rather than a resource value.
            if (current instanceof detector.AngleDetector) {
                ((detector.AngleDetector) current).angleThreshold = 15.3F;
            }
        }
    }
}
