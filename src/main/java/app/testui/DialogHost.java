package app.testui;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog a DialogController lays out; it is its own delegate for window features.
 */
public class DialogHost extends Dialog {
    public DialogHost(Context context) {
        super(context);
    }

    public final DialogHost getDelegate() {
        return this;
    }
}
