/*
 * Click handler for the item picker sheet. Selector 0 closes the sheet, 1 and 2 switch between the
 * range view and the full view, and any other value confirms the choice. Confirming builds the
 * list of chosen items, reports it through the sheet's selection callback and then closes the
 * sheet.
 */
package app.trail2;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public final class FilterClickListener implements android.view.View.OnClickListener {
    public final int selector;
    public final ItemPickerSheet sheet;

    public FilterClickListener(ItemPickerSheet itempickersheet, int i) {
        selector = i;
        sheet = itempickersheet;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch(selector) {
            case 0:
                sheet.dismiss();
                break;

            case 1:
                sheet.showRange();
                break;

            case 2:
                sheet.showAll();
                break;

            default:
                ItemPickerSheet itempickersheet = sheet;
                // Merge both lists, drop repeated ids, then keep only the selected items
                HashSet hashset = new HashSet();
                Object obj = new ArrayList();
                // Range items come first, so range [a1, b2], all [b2, c3] and selected {c3, a1}
                // merge to [a1, b2, b2, c3], dedupe to [a1, b2, c3] and give [a1, c3].
                Object obj2 = kotlin.collections.CollectionsKt.plus((Collection) itempickersheet.getRangeItems(), (Iterable) itempickersheet.getAllItems());
                int i = 0;
                for(int j = ((List) (obj2)).size(); i < j; i++) {
                    Object obj3 = ((List) (obj2)).get(i);
                    // HashSet.add returns false for an id already seen, so the first copy wins;
                    // every element must be a TrailPhotoMediaItem or the cast throws.
                    if(hashset.add(((TrailPhotoMediaItem)obj3).getId()))
                        ((Collection) (obj)).add(obj3);
                }

                obj2 = new ArrayList();
                i = 0;
                for(int j = ((List) (obj)).size(); i < j; i++) {
                    Object obj3 = ((List) (obj)).get(i);
                    if(itempickersheet.getSelected().contains(((TrailPhotoMediaItem)obj3).getId()))
                        ((Collection) (obj2)).add(obj3);
                }

                itempickersheet.getOnSelectionChanged().invoke(obj2);
                itempickersheet.dismiss();
                break;
        }
    }
}
