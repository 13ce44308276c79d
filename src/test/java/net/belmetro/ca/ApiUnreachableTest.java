/*
 * Points the app at a loopback port where no server listens and checks that the intro shows the
 * fetch error instead of the terms box and loads no servers.
 */
package net.belmetro.ca;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class ApiUnreachableTest extends AppTestBase {
    /** A loopback port with nothing behind it, as when the API server is down. */
    @Override
    protected String apiUrl() {
        // Port 0 makes the system pick a free port; the socket closes when the try block ends,
        // leaving nothing bound to that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void introShowsTheFetchErrorWhenTheApiIsDown() {
        assertTrue(shown(R.id.endorsementFetchError));
        assertFalse(shown(R.id.endorsementBox));
        assertTrue(state.settings.serverList.isEmpty());
    }
}
