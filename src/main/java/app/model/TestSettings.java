/*
 * Groups the seven SubTest selections with the server lists and choices for one run. resetTests
 * and toString dereference all seven tests, so each must be assigned first or a
 * NullPointerException follows.
 */
package app.model;

import java.util.ArrayList;

public final class TestSettings {
    public SubTest routerTest;
    public SubTest ispTest;
    public SubTest internetTest;
    public SubTest worldPingTest;
    public SubTest wifiTest;
    public SubTest lanTest;
    public SubTest tracerouteTest;
    public boolean running;
    public ArrayList<TestServer> testList;
    /**
     * A boxed Boolean that starts null, so it can be null as well as true or false; the same holds
     * for hasFallbackServer.
     */
    public Boolean hasIspServer;
    public TestServer ispServer;
    public TestServer fallbackServer;
    public ArrayList<TestServer> serverList;
    public Boolean hasFallbackServer;
    public boolean customized;

    /**
     * Makes the seven tests ready again, each keeping its selection.
     */
    public final void resetTests() {
        // Passing each test's own toRun keeps its selection while started and finished are
        // cleared; startTime stays as it was.
        for (final SubTest test : new SubTest[]{routerTest, ispTest, internetTest, worldPingTest, wifiTest, lanTest, tracerouteTest}) {
            test.reset(test.toRun);
        }
    }

    @Override
    public final String toString() {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append( "MySetting{testRouter=" ).append( this.routerTest.toString() ).append( ", testISP=" ).append( this.ispTest.toString() )
                .append( ", testInternet=" ).append( this.internetTest.toString() ).append( ", testWorldping=" )
                .append( this.worldPingTest.toString() ).append( ", testWifi=" ).append( this.wifiTest.toString() )
                .append( ", testLan=" ).append( this.lanTest.toString() ).append( ", testTraceroute=" )
                .append( this.tracerouteTest.toString() ).append( ", ispName='', ispURL=''" )
                .append( '}' );
        return toReturn.toString();
    }
}
