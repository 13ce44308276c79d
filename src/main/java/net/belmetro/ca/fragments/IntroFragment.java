package net.belmetro.ca.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.listeners.BaseFragment;
import app.listeners.IntroClickListener;
import app.listeners.TermsCheckListener;
import app.testui.TestMessageHandler;
import net.belmetro.ca.R;

/**
 * The first screen: the ISP found by the init request, the terms box, start and config.
 */
public class IntroFragment extends BaseFragment {
    public CheckBox agreeCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        this.view = inflater.inflate(R.layout.fragment_intro, container, false);
        this.agreeCheckBox = (CheckBox) this.view.findViewById(R.id.agreeCheckBox);
        this.agreeCheckBox.setOnCheckedChangeListener(new TermsCheckListener(this));
        this.view.findViewById(R.id.startButton).setOnClickListener(new IntroClickListener(this, 1));
        this.view.findViewById(R.id.configButton).setOnClickListener(new IntroClickListener(this, 2));
        // Each run starts with its selected tests ready again.
        this.state.settings.resetTests();
        // The init reply fills this screen.
        final TestMessageHandler handler = new TestMessageHandler(6);
        handler.target = this;
        this.state.reporter.handler = handler;
        // Nothing waits for a location fix here, so the location is ready at once.
        final View location = this.view.findViewById(R.id.location_progresscircle);
        location.setOnClickListener(new IntroClickListener(this, 0));
        location.performClick();
        return this.view;
    }

    /**
     * Marks the state's network "WIFI" when the active connection is Wi-Fi.
     */
    public final void scanNetworks() {
        final ConnectivityManager manager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            this.state.networkType = "WIFI";
        }
    }
}
