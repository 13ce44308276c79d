package androidx.appcompat.app;

import android.content.Context;
import android.widget.ListView;

/**
 * Stand-in for appcompat's AlertController: its RecycleListView, the list view of an alert dialog.
 */
public class AlertController {
    public static class RecycleListView extends ListView {
        public RecycleListView(Context context) {
            super(context);
        }
    }
}
