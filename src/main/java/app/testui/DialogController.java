/*
 * Holds the state of an alert-style dialog: its context, host dialog and window, view references,
 * list adapter and selection, and the layout ids read from the theme's alertDialogStyle. The
 * constructor wires a type-0 TestMessageHandler to the dialog through a weak reference, reads the
 * styled attributes and asks the dialog's delegate to drop the window title. resolveViewGroup is a
 * standalone helper that picks one of two panels and makes sure only that one stays in the view
 * tree.
 */
package app.testui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController.RecycleListView;
import androidx.core.widget.NestedScrollView;

import java.lang.ref.WeakReference;

import attrs.AttrsHolder;
import clicklisteners.ClickListenerAdapter;
import net.belmetro.ca.R;

public final class DialogController {

    public final Context context;
    public final DialogHost dialog;
    public final Window window;
    public CharSequence title;
    public View customView;
    public Drawable icon;
    public ImageView iconView;
    public TextView titleView;
    public TextView messageView;
    public NestedScrollView scrollView;
    public Button positiveButton;
    public Button negativeButton;
    public Button neutralButton;
    public RecycleListView listView;
    public ListAdapter adapter;
    public int selectedIndex = 0;
    public int lastSelectedIndex = -1;
    public final TestMessageHandler handler;
    public final int panelLayoutId;
    public final int listLayoutId;
    public final int listItemLayoutId;
    public final int customLayoutId2;
    public final boolean showTitle;
    public final ClickListenerAdapter buttonClickListener =
            new ClickListenerAdapter(2, this);

    public DialogController(Context context, DialogHost dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        // Type 0 selects the dialog-button protocol in TestMessageHandler, and that protocol casts
        // target to a WeakReference of a DialogInterface, so the handler does not keep the dialog
        // reachable by itself.
        TestMessageHandler messageHandler = new TestMessageHandler(0);
        messageHandler.target = new WeakReference<>(dialog);
        this.handler = messageHandler;
        // With a null attribute set, all values come from the theme's alertDialogStyle; the
        // indexes refer to positions in AttrsHolder.dialogAttrs, missing resource ids read as 0
        // and showTitle defaults to true.
        TypedArray a = context.obtainStyledAttributes(null, AttrsHolder.dialogAttrs, R.attr.alertDialogStyle, 0);
        this.panelLayoutId = a.getResourceId(0, 0);
        int buttonPanelLayoutId = a.getResourceId(2, 0);
        this.listLayoutId = a.getResourceId(4, 0);
        int multiChoiceItemLayoutId = a.getResourceId(5, 0);
        this.listItemLayoutId = a.getResourceId(7, 0);
        this.customLayoutId2 = a.getResourceId(3, 0);
        this.showTitle = a.getBoolean(6, true);
        int buttonHeight = a.getDimensionPixelSize(1, 0);
        // The TypedArray must not be read after recycle, so every attribute is fetched first.
        a.recycle();
        // Window features must be requested before content is added, so this is done while the
        // controller is being built.
        dialog.getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Returns {@code detectedViewGroup} (inflated if it is a stub), detaching
     * {@code defaultViewGroup} from its parent; without a detected view the default one is used.
     */
    public static ViewGroup resolveViewGroup(View detectedViewGroup, View defaultViewGroup) {
        if (detectedViewGroup == null) {
            // An un-inflated stub is swapped for its inflated layout, which is what gets returned;
            // if both views are null the result is null.
            if (defaultViewGroup instanceof ViewStub) {
                defaultViewGroup = ((ViewStub) defaultViewGroup).inflate();
            }
            return (ViewGroup) defaultViewGroup;
        } else {
            // The default panel is taken out of its parent so that only the detected one stays in
            // the hierarchy.
            if (defaultViewGroup != null) {
                ViewParent parent = defaultViewGroup.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(defaultViewGroup);
                }
            }
            if (detectedViewGroup instanceof ViewStub) {
                detectedViewGroup = ((ViewStub) detectedViewGroup).inflate();
            }
            return (ViewGroup) detectedViewGroup;
        }
    }
}
