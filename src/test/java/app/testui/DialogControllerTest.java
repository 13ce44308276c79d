/*
 * Builds a DialogController under AppTheme and checks that its layout ids come from the theme's
 * dialog style, then that its shared button listener dismisses the dialog.
 */
package app.testui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.belmetro.ca.R;

@RunWith(RobolectricTestRunner.class)
public class DialogControllerTest {
    @Test
    public void theLayoutsComeFromTheThemesDialogStyleAndAButtonDismissesTheDialog() {
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        DialogHost dialog = new DialogHost(themed);
        DialogController controller = new DialogController(themed, dialog, dialog.getWindow());
        // Panel and custom layouts resolve to one id, and the list and list item layouts to
        // another.
        assertEquals(R.layout.dialog_panel, controller.panelLayoutId);
        assertEquals(R.layout.dialog_panel, controller.customLayoutId2);
        assertEquals(R.layout.dialog_list_item, controller.listLayoutId);
        assertEquals(R.layout.dialog_list_item, controller.listItemLayoutId);
        assertFalse(controller.showTitle);
        dialog.show();
        assertTrue(dialog.isShowing());
        controller.buttonClickListener.onClick(null);
        // The listener gets a null view, so dismissal does not depend on which button was pressed;
        // idling lets any posted dismissal run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
