package clicklisteners;

import android.view.View;

import app.testui.DialogController;
import callbacks.FragmentCallback;

/**
 * Click listener of several owners. Type 2, DialogController's buttons: asks its handler to
 * dismiss the dialog. Type 6, the progress screen's cancel button: stops every test and leaves.
 */
public final class ClickListenerAdapter implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ClickListenerAdapter(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 2: {
                final DialogController controller = (DialogController) this.target;
                controller.handler.obtainMessage(1, controller.dialog).sendToTarget();
                break;
            }
            case 6:
                new FragmentCallback(this.target, 5).run();
                break;
        }
    }
}
