package app.report;

import app.model.NetworkScanState;
import app.speedtest.TestRouter;
import app.speedtest.sockets.Connector;

/**
 * The finished tests of one run, as sendReport reads them. A test that did not run is null.
 */
public final class TestResults {
    public final NetworkScanState session;
    public final TestRouter ispTest;
    public final TestRouter internetTest;
    public final Connector routerTest;

    public TestResults(NetworkScanState session, TestRouter ispTest, TestRouter internetTest, Connector routerTest) {
        this.session = session;
        this.ispTest = ispTest;
        this.internetTest = internetTest;
        this.routerTest = routerTest;
    }
}
