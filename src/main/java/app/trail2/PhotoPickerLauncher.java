/*
 * No-argument function that opens the photo picker. It builds an ItemPickerSheet from the stored
 * selected ids and a dispatch function wrapping the host, passes start and end as arguments, shows
 * the sheet and returns Unit.
 */
package app.trail2;

import android.os.Bundle;

import dispatch.DispatchFunction;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import photos.RequestBuilder;
import app.trail.TrailDetailFragment;

import java.util.Set;

public final class PhotoPickerLauncher implements Function0 {
    public final String start;
    public final String end;
    public final Set selectedIds;
    public final RequestBuilder host;

    public PhotoPickerLauncher(String start, String end, Set selectedIds, RequestBuilder requestbuilder) {
        this.start = start;
        this.end = end;
        this.selectedIds = selectedIds;
        host = requestbuilder;
    }

    @Override
    public final Object invoke() {
        String end = this.end;
        Set selectedIds = this.selectedIds;
        // The dispatch function holds the same host object that later supplies the fragment
        // manager used to show the sheet.
        DispatchFunction dispatchfunction1 = new DispatchFunction(27, this.host);
        String start = this.start;
        ItemPickerSheet itempickersheet = new ItemPickerSheet(selectedIds, dispatchfunction1);
        Bundle bundle = new Bundle();
        bundle.putString("start", start);
        bundle.putString("end", end);
        // Arguments are attached before show, since fragment arguments can only be set before the
        // fragment is added.
        itempickersheet.setArguments(bundle);
        // The host must be a TrailDetailFragment; the sheet attaches to its child manager.
        itempickersheet.show(((TrailDetailFragment) this.host.getHost()).getChildFragmentManager(), "TrailPhotoPickerSheet");
        return Unit.INSTANCE;
    }
}
