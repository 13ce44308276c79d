package net.belmetro.ca.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listeners.BaseFragment;
import app.listeners.ResultClickListener;
import net.belmetro.ca.R;

/**
 * The result screen: the summary that sendReport wrote into the state, and the result id.
 */
public class ResultFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        this.view = inflater.inflate(R.layout.fragment_result, container, false);
        // sendReport leaves the router's UDP and TCP speeds in routerUdpSpeed and routerTcpSpeed.
        ((TextView) this.view.findViewById(R.id.resultSummary)).setText(getResources().getString(R.string.result_summary,
                this.state.ispDownSpeed, this.state.internetDownSpeed, this.state.lanDeviceCount, this.state.bestWorldPing,
                this.state.wifiNetworkCount, this.state.routerUdpSpeed, this.state.routerTcpSpeed, this.state.resultId));
        this.view.findViewById(R.id.resultOpen).setOnClickListener(new ResultClickListener(this, 0));
        this.view.findViewById(R.id.resultMail).setOnClickListener(new ResultClickListener(this, 1));
        this.view.findViewById(R.id.resultShare).setOnClickListener(new ResultClickListener(this, 2));
        return this.view;
    }
}
