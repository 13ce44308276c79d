/*
 * Inflates the home layout, wires each button in BUTTONS to a HomeClickListener that gets its
 * position, and keeps the message text view for showMessage. A granted location permission sets
 * state.locationGranted; a denial leaves it as it was.
 */
package net.belmetro.ca.fragments;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listeners.BaseFragment;
import app.listeners.HomeClickListener;
import net.belmetro.ca.R;

/**
 * The config screen: all tests, the location permission and the status messages.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Reordering or inserting ids shifts the action number that every later button passes to its
     * listener.
     */
    public static final int[] BUTTONS = {R.id.homeAllTests, R.id.homeLocation, R.id.homeConnecting,
            R.id.homeDisconnected, R.id.homeGps, R.id.homePhone, R.id.homeSettings};
    public TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        this.view = inflater.inflate(R.layout.fragment_home, container, false);
        // Button i gets HomeClickListener action i.
        for (int i = 0; i < BUTTONS.length; i++) {
            this.view.findViewById(BUTTONS[i]).setOnClickListener(new HomeClickListener(this, i));
        }
        this.message = (TextView) this.view.findViewById(R.id.homeMessage);
        return this.view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read; an empty array, as when the request is interrupted,
        // grants nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.state.locationGranted = true;
        }
    }

    public static void showMessage(HomeFragment fragment, String text) {
        // message is assigned in onCreateView, so this must not be called before the view is
        // created.
        fragment.message.setText(text);
    }
}
